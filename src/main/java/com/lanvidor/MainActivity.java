/*
 * Reuses the base activity unchanged, adding no members or overrides.
 */
package com.lanvidor;

public class MainActivity extends com.galdemex.sherbet.MainActivity {
}

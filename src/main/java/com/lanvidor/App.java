/*
 * Plugs the app-specific Helper into the base application by overriding its helper factory method.
 */
package com.lanvidor;

import android.content.Context;

import com.lanvidor.helper.Helper;

public class App extends com.galdemex.sherbet.App {
	@Override
    protected Helper createHelperInstance(Context context) {
        return new Helper(context);
    }

}

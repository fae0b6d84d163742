/*
 * Checks by reflection that every nested type of com.lanvidor.R has a same-named nested type in
 * the generated com.galdemex.sherbet.R whose public fields carry the same int values. It also
 * checks that each pair of types has equal field counts and that 76 fields are compared in all.
 */
package com.galdemex.sherbet;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

/** The resources aapt builds keep every id that the checked-in com.lanvidor.R names. */
public class RClassesAgreeTest {
    @Test
    public void everyIdOfTheBrandRMatchesTheGeneratedR() throws Exception {
        int count = 0;
        for (Class<?> brandType : com.lanvidor.R.class.getDeclaredClasses()) {
            // Class.forName throws if the generated R has no nested type of that name, which fails
            // the test.
            Class<?> generated = Class.forName("com.galdemex.sherbet.R$" + brandType.getSimpleName());
            for (Field field : brandType.getFields()) {
                assertEquals(brandType.getSimpleName() + "." + field.getName(),
                        field.getInt(null), generated.getField(field.getName()).getInt(null));
                count++;
            }
            // Every brand field was found by name just above, so equal counts mean the generated
            // type has no extra fields.
            assertEquals(brandType.getSimpleName(), brandType.getFields().length, generated.getFields().length);
        }
        // The total pins the size of the brand R, so a field dropped from it also fails.
        assertEquals(76, count);
    }
}

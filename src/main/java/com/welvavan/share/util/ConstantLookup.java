/*
 * Reads a public static field by reflection once setType has loaded the class by name and setName
 * has picked the field.
 */
package com.welvavan.share.util;

import com.welvavan.logger.Logger;

import java.lang.reflect.Field;

public class ConstantLookup {

    private Class type;
    private String name;

    /**
     * Gives the value's toString, or null when the value is null or any step throws, such as an
     * unset type or a missing field.
     */
    public String getStaticValue() {

        String strValue = null;
        try {
            Field field = type.getField(name);
            if (field != null) {
                Object value = field.get(null);
                if (value != null)
                    strValue = value.toString();
            }

        } catch (Exception e) {
            Logger.e(this, e.getMessage());
        }
        return strValue;

    }

    public void setType(String value) {
        try {
            // If the class is not found, the stack trace is printed and type is cleared.
            this.type = Class.forName(value);

        } catch (Exception e) {
            this.type = null;
            e.printStackTrace();
        }
    }

    public void setName(String value) {
        this.name = value;

    }
}

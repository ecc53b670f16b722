/*
 * Holds a custom paper size whose width and height are stored in the unit named by sizeType,
 * either inches or millimetres. setSizeType converts the stored numbers whenever the unit changes.
 * getInchWidth and getInchHeight always answer in inches, whatever unit is stored.
 */
package com.lenovo.vop.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class UserDefinePager implements Serializable {
    private static final long serialVersionUID = 9111962227352222331L;
    private String name;
    private float width;
    private float height;
    
    public static final int TYPE_INCH = 1;
    public static final int TYPE_MILLMETER = 2;
    /**
     * New pagers start in millimetres, so plain setWidth and setHeight calls are read as
     * millimetres.
     */
    private int sizeType = TYPE_MILLMETER;
    
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public float getWidth() {
        return width;
    }
    public void setWidth(float width) {
        this.width = width;
    }
    public float getHeight() {
        return height;
    }
    public void setHeight(float height) {
        this.height = height;
    }

    public int getSizeType() {
        return sizeType;
    }
    public void setSizeType(int type) {
        // Returning early on the same type keeps the values from being converted twice. Any type
        // other than TYPE_MILLMETER is treated as inches. For example, 210 mm becomes 8.27 in, and
        // switching back gives 8.27 × 25.4 = 210.058, stored as 210.1, so each round trip can
        // drift.
        if (sizeType == type) return;
        
        sizeType = type;
        if (sizeType == TYPE_MILLMETER) {
        	setWidth(getMillmeterByInch(width));
        	setHeight(getMillmeterByInch(height));
        } else {
        	setWidth(getInchByMillmeter(width));
        	setHeight(getInchByMillmeter(height));
        }
    }

    public float getInchWidth() {
        if (sizeType == TYPE_MILLMETER) {
            return getInchByMillmeter(width);
        } else {
            return width;
        }
    }

    public float getInchHeight() {
        if (sizeType == TYPE_MILLMETER) {
            return getInchByMillmeter(height);
        } else {
            return height;
        }
    }

    /**
     * Divides by 25.4 and rounds half up to two decimals, e.g. 297 / 25.4 = 11.6929 → 11.69.
     */
    public static float getInchByMillmeter(float millmeter) {
        return new BigDecimal(millmeter / 25.4f).setScale(2,
                BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Multiplies by 25.4 and rounds half up to one decimal, e.g. 8.5 × 25.4 = 215.9.
     */
    public static float getMillmeterByInch(float inch) {
        return new BigDecimal( inch * 25.4f).setScale(1,
                BigDecimal.ROUND_HALF_UP).floatValue();

    }


}

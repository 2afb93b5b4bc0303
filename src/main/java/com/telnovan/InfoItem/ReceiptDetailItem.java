/*
 * Holds one receipt as strings plus two lists so the whole receipt can be passed to another page
 * in a Bundle. Serializing it needs every element of the two lists to be Serializable, which
 * String is. Every field starts null and is filled one by one through its setter.
 */
package com.telnovan.InfoItem;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One receipt (a T5542 row of ReceiptDetailAsync); T554211 and T554212 hold repeated values.
 */
public class ReceiptDetailItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A receipt parsed without one of these values keeps null for it, so display code needs a
     * fallback; StringCheck.checkStringNotNull turns such a null into "".
     */
    private String t554201;
    private String t554202;
    private String t554203;
    private String t554204;
    private String t554205;
    private String t554207;
    private String t554208;
    private String t554209;
    private String t554210;
    private String t554213;
    private String t554214;
    private String t554217;
    private String t554218;
    private String t554219;
    private String t554220;
    private String t554221;
    private String t554222;
    private String t554223;
    private String t554224;
    private String t554225;
    private String t554226;
    /**
     * The lists are not created here, and each setter stores the caller's own list. They are
     * therefore null until set, and later changes to the list that was passed in show up in this
     * item.
     */
    private ArrayList<String> t554211;
    private ArrayList<String> t554212;

    public String getT554201() { return t554201; }
    public void setT554201(String t554201) { this.t554201 = t554201; }

    public String getT554202() { return t554202; }
    public void setT554202(String t554202) { this.t554202 = t554202; }

    public String getT554203() { return t554203; }
    public void setT554203(String t554203) { this.t554203 = t554203; }

    public String getT554204() { return t554204; }
    public void setT554204(String t554204) { this.t554204 = t554204; }

    public String getT554205() { return t554205; }
    public void setT554205(String t554205) { this.t554205 = t554205; }

    public String getT554207() { return t554207; }
    public void setT554207(String t554207) { this.t554207 = t554207; }

    public String getT554208() { return t554208; }
    public void setT554208(String t554208) { this.t554208 = t554208; }

    public String getT554209() { return t554209; }
    public void setT554209(String t554209) { this.t554209 = t554209; }

    public String getT554210() { return t554210; }
    public void setT554210(String t554210) { this.t554210 = t554210; }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes to it change this item.
     */
    public ArrayList<String> getT554211() { return t554211; }
    public void setT554211(ArrayList<String> t554211) { this.t554211 = t554211; }

    public ArrayList<String> getT554212() { return t554212; }
    public void setT554212(ArrayList<String> t554212) { this.t554212 = t554212; }

    public String getT554213() { return t554213; }
    public void setT554213(String t554213) { this.t554213 = t554213; }

    public String getT554214() { return t554214; }
    public void setT554214(String t554214) { this.t554214 = t554214; }

    public void setT554217(String t554217) { this.t554217 = t554217; }

    public void setT554218(String t554218) { this.t554218 = t554218; }

    public void setT554219(String t554219) { this.t554219 = t554219; }

    public void setT554220(String t554220) { this.t554220 = t554220; }

    public void setT554221(String t554221) { this.t554221 = t554221; }

    public void setT554222(String t554222) { this.t554222 = t554222; }

    public void setT554223(String t554223) { this.t554223 = t554223; }

    public void setT554224(String t554224) { this.t554224 = t554224; }

    public void setT554225(String t554225) { this.t554225 = t554225; }

    public void setT554226(String t554226) { this.t554226 = t554226; }
}

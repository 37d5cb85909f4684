/*
 * Holds up to three UnitBean references in fixed slots 1 to 3, each set and read on its own. A
 * slot stays null until its setter runs, and nothing links the three slots.
 */
package com.zalvafen.tv189.elipcomlib.beans;

public class UnitModelBean {
    private UnitBean mUnitBean1;
    private UnitBean mUnitBean2;
    private UnitBean mUnitBean3;
    public UnitBean getmUnitBean1() {
        return mUnitBean1;
    }
    public void setmUnitBean1(UnitBean mUnitBean1) {
        this.mUnitBean1 = mUnitBean1;
    }
    public UnitBean getmUnitBean2() {
        return mUnitBean2;
    }
    public void setmUnitBean2(UnitBean mUnitBean2) {
        this.mUnitBean2 = mUnitBean2;
    }
    public UnitBean getmUnitBean3() {
        return mUnitBean3;
    }
    public void setmUnitBean3(UnitBean mUnitBean3) {
        this.mUnitBean3 = mUnitBean3;
    }

}

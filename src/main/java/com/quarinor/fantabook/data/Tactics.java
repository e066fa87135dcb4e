package com.quarinor.fantabook.data;

/**
 * Immutable record of a tactic: an int id, a name, and two groups of four ints, r1 to r4 and
 * r1_needed to r4_needed, each exposed by its own getter.
 */
public class Tactics {
    private int id;
    private String name;
    private int r1;
    private int r2;
    private int r3;
    private int r4;
    private int r1_needed;
    private int r2_needed;
    private int r3_needed;
    private int r4_needed;

    /**
     * The ten arguments map one-to-one to the fields, first the four r values and then the four
     * needed values; swapping the two groups of four still compiles but stores them crosswise.
     */
    public Tactics(int id, String name, int r1, int r2, int r3, int r4, int r1_needed, int r2_needed, int r3_needed, int r4_needed) {
        this.id = id;
        this.name = name;
        this.r1 = r1;
        this.r2 = r2;
        this.r3 = r3;
        this.r4 = r4;
        this.r1_needed = r1_needed;
        this.r2_needed = r2_needed;
        this.r3_needed = r3_needed;
        this.r4_needed = r4_needed;
    }

    public String getName() {
        return name;
    }

    public int getId(){
        return id;
    }

    public int getr1() {
        return r1;
    }

    public int getr2() {
        return r2;
    }

    public int getr3() {
        return r3;
    }

    public int getr4() {
        return r4;
    }

    public int getr1_needed() {
        return r1_needed;
    }

    public int getr2_needed() {
        return r2_needed;
    }

    public int getr3_needed() {
        return r3_needed;
    }

    public int getr4_needed() {
        return r4_needed;
    }
}

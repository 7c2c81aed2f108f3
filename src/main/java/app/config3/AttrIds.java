/*
 * Fixed int arrays of ids, grouped by the widget kind their names mention, with no methods or
 * state beyond these constants. In every array the values are in ascending numeric order, and no
 * array is empty. The fields are final, but that fixes only the array references: any code can
 * still overwrite an element, and since every reader shares the same array object, such a write is
 * seen everywhere.
 */
package app.config3;

abstract public class AttrIds {

    /**
     * Two consecutive values; BANNER_ATTRS skips exactly these two.
     */
    public static final int[] BUTTON_ATTRS = new int[]{
            2130969685,
            2130969686,
    };

    public static final int[] TEXT_ATTRS = new int[]{
            2130969892,
    };

    public static final int[] CARD_ATTRS = new int[]{
            2130968717,
            2130968720,
            2130969498,
    };

    public static final int[] SLIDER_ATTRS = new int[]{
            2130969293,
            2130969294,
    };

    /**
     * 32 consecutive values from 2130968973 through 2130969004 with no gap, so index i holds
     * 2130968973 + i; for example, index 31 holds 2130969004.
     */
    public static final int[] PANEL_ATTRS = new int[]{
        2130968973,
        2130968974,
        2130968975,
        2130968976,
        2130968977,
        2130968978,
        2130968979,
        2130968980,
        2130968981,
        2130968982,
        2130968983,
        2130968984,
        2130968985,
        2130968986,
        2130968987,
        2130968988,
        2130968989,
        2130968990,
        2130968991,
        2130968992,
        2130968993,
        2130968994,
        2130968995,
        2130968996,
        2130968997,
        2130968998,
        2130968999,
        2130969000,
        2130969001,
        2130969002,
        2130969003,
        2130969004};

    /**
     * 15 values. 2130969225–2130969228 and 2130969317–2130969320 form two runs of four.
     */
    public static final int[] TOOLBAR_ATTRS = new int[]{
            2130968667,
            2130968668,
            2130969007,
            2130969225,
            2130969226,
            2130969227,
            2130969228,
            2130969317,
            2130969318,
            2130969319,
            2130969320,
            2130969556,
            2130969964,
            2130969965,
            2130970156,
    };

    public static final int[] SWITCH_ATTRS = new int[]{
            2130969082,
            2130969304,
            2130969315,
            2130970131,
    };

    public static final int[] CHECKBOX_ATTRS = new int[]{
            2130969022,
    };

    /**
     * 2130969016 is the first entry here and also in LIST_ATTRS, MENU_ATTRS and TAB_ATTRS. These
     * are separate array objects, so writing to one leaves the others unchanged.
     */
    public static final int[] DIALOG_ATTRS = new int[]{
            2130969016,
            2130969037,
            2130970234,
    };

    public static final int[] LIST_ATTRS = new int[]{
            2130969016,
    };

    public static final int[] MENU_ATTRS = new int[]{
            2130969016,
            2130969864,
    };

    public static final int[] TAB_ATTRS = new int[]{
            2130969016,
    };

    public static final int[] CHIP_ATTRS = new int[]{
            2130969111,
    };

    public static final int[] BADGE_ATTRS = new int[]{
            2130968742,
            2130968743,
            2130968744,
            2130968745,
            2130969251,
            2130969263,
            2130969861,
            2130969862,
            2130969871,
            2130970162,
    };

    /**
     * 37 values. 16842766 is far below the rest, so ascending order puts it first.
     * 2130969139–2130969160 is a run of 22, and 2130968720 also appears in CARD_ATTRS.
     */
    public static final int[] VIEW_ATTRS = new int[]{
            16842766,
            2130968679,
            2130968680,
            2130968720,
            2130969083,
            2130969099,
            2130969139,
            2130969140,
            2130969141,
            2130969142,
            2130969143,
            2130969144,
            2130969145,
            2130969146,
            2130969147,
            2130969148,
            2130969149,
            2130969150,
            2130969151,
            2130969152,
            2130969153,
            2130969154,
            2130969155,
            2130969156,
            2130969157,
            2130969158,
            2130969159,
            2130969160,
            2130969259,
            2130969274,
            2130969551,
            2130969748,
            2130969792,
            2130969846,
            2130969854,
            2130969867,
            2130970196,
    };

    /**
     * 39 consecutive values from 2130969562 to 2130969600, so index i holds 2130969562 + i.
     */
    public static final int[] LAYOUT_ATTRS = new int[]{
            2130969562,
            2130969563,
            2130969564,
            2130969565,
            2130969566,
            2130969567,
            2130969568,
            2130969569,
            2130969570,
            2130969571,
            2130969572,
            2130969573,
            2130969574,
            2130969575,
            2130969576,
            2130969577,
            2130969578,
            2130969579,
            2130969580,
            2130969581,
            2130969582,
            2130969583,
            2130969584,
            2130969585,
            2130969586,
            2130969587,
            2130969588,
            2130969589,
            2130969590,
            2130969591,
            2130969592,
            2130969593,
            2130969594,
            2130969595,
            2130969596,
            2130969597,
            2130969598,
            2130969599,
            2130969600,
    };

    public static final int[] PROGRESS_ATTRS = new int[]{
            2130969817,
            2130969818,
            2130969819,
            2130969820,
    };

    public static final int[] RATING_ATTRS = new int[]{
            2130970133,
    };

    public static final int[] SPINNER_ATTRS = new int[]{
            2130969314,
            2130969978,
            2130970141,
    };

    public static final int[] SEARCH_ATTRS = new int[]{
            2130969275,
            2130969845,
    };

    /**
     * 10 values. Ascending order puts the six that are below 2130969036 ahead of the four above
     * it.
     */
    public static final int[] ACTION_ATTRS = new int[]{
            16842901,
            16842902,
            16842903,
            16842904,
            16843087,
            16843692,
            2130969036,
            2130970090,
            2130970091,
            2130970092,
    };

    /**
     * 23 values, many shared with AVATAR_ATTRS. Both arrays start with 2130968622 and 2130968623
     * and end with 2130970124, 2130970160 and 2130970193, but neither contains the other.
     */
    public static final int[] FAB_ATTRS = new int[]{
            2130968622,
            2130968623,
            2130968699,
            2130968700,
            2130968746,
            2130968951,
            2130969729,
            2130969730,
            2130969786,
            2130969828,
            2130969829,
            2130969830,
            2130969831,
            2130969832,
            2130969873,
            2130969874,
            2130969875,
            2130969876,
            2130969877,
            2130969879,
            2130970124,
            2130970160,
            2130970193,
    };

    /**
     * 30 values, including the run 2130969828–2130969832 that FAB_ATTRS also holds.
     */
    public static final int[] AVATAR_ATTRS = new int[]{
            2130968622,
            2130968623,
            2130968660,
            2130968700,
            2130968746,
            2130968951,
            2130969035,
            2130969264,
            2130969265,
            2130969351,
            2130969729,
            2130969730,
            2130969731,
            2130969786,
            2130969787,
            2130969828,
            2130969829,
            2130969830,
            2130969831,
            2130969832,
            2130969872,
            2130969877,
            2130969879,
            2130969882,
            2130969986,
            2130970124,
            2130970160,
            2130970193,
            2130970200,
            2130970201,
    };

    public static final int[] ICON_ATTRS = new int[]{
            2130969779,
    };

    public static final int[] IMAGE_ATTRS = new int[]{
            2130968972,
            2130969894,
            2130969895,
            2130969896,
            2130969897,
    };

    /**
     * Seven consecutive values, from 2130969768 to 2130969774.
     */
    public static final int[] TITLE_ATTRS = new int[]{
            2130969768,
            2130969769,
            2130969770,
            2130969771,
            2130969772,
            2130969773,
            2130969774,
    };

    public static final int[] HEADER_ATTRS = new int[]{
            2130969806,
            2130969807,
            2130969808,
    };

    public static final int[] FOOTER_ATTRS = new int[]{
            2130969968,
            2130969969,
    };

    /**
     * Six values with a gap after 2130969684; the two missing values, 2130969685 and 2130969686,
     * are BUTTON_ATTRS.
     */
    public static final int[] BANNER_ATTRS = new int[]{
            2130969683,
            2130969684,
            2130969687,
            2130969688,
            2130969689,
            2130969690,
    };

}

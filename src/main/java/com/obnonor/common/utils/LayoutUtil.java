package com.obnonor.common.utils;

import java.util.Hashtable;

public class LayoutUtil {

        /**
         * Element names matched exactly and case-sensitively by canHaveLayoutAction; the list
         * contains all eight PANE_LAYOUTS names as well as the container element names.
         */
        public static String[] LAYOUT_ACTION_AVAILABLE_ELEMENTS = {
            "window",
            "dialog",
            "messageDialog",
            "panel",
            "layoutmanager",
            "nxml",
            "xul",
            "scrollPane",
            "borderPane",
            "cardPane",
            "freePane",
            "gridPane",
            "horizontalBoxPane",
            "horizontalFlowPane",
            "verticalBoxPane",
            "verticalFlowPane"
        };

    /**
     * Order matters: the static block below looks up entries by position, so reordering or
     * inserting names would pair a layout with the wrong attribute array.
     */
    public static final String LAYOUTS[] = {
            "borderLayout",
            "boxLayout",
            "cardLayout",
            "flowLayout",
            "freeLayout",
            "gridLayout"
    };

    /**
     * Also read by position in the static block; entries 5 and 7 (the flow panes) get no attribute
     * entry there.
     */
    public static final String PANE_LAYOUTS[] = {
            "borderPane",
            "cardPane",
            "freePane",
            "gridPane",
            "horizontalBoxPane",
            "horizontalFlowPane",
            "verticalBoxPane",
            "verticalFlowPane"
    };

    /**
     * The initial capacity of 5 matches the five entries the static block puts. Hashtable rejects
     * null keys, so a get with a null layout name throws NullPointerException instead of returning
     * null.
     */
    public final static Hashtable<String, String[]> NXML_LAYOUT_SPECIFIC_ATTR_NAMES_HASH_TABLE = new Hashtable<>(5); // for quick look-up

    /**
     * Capacity 6 matches the six pane entries added in the static block.
     */
    public final static Hashtable<String, String[]> XAL_LAYOUT_SPECIFIC_ATTR_NAMES_HASH_TABLE = new Hashtable<>(6); // for quick look-up

    /**
     * Indicates whether a given layout manager is one of the NXML layout managers
     * @param name - Current layout manager name
     * @return as stated above
     */
    public static boolean isLayoutManager (String name) {
        // Linear scan with exact equals; a null name yields false because equals on a non-null
        // string returns false for null.
        for (int i=0; i < LAYOUTS.length; ++i) {
            if (LAYOUTS[i].equals(name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Indicates whether a given layout manager is one of the pane (XAL) layouts (case sensitive)
     * @param name - Current layout manager name
     * @return as stated above
     */
    public static boolean isPaneLayout (String name) {
        // Delegates with ignoreCase false, so "BorderPane" is not recognised here but is by
        // isPaneLayout("BorderPane", true).
        return isPaneLayout(name, false);
    }

    /**
     * Indicates whether a given layout manager is one of the pane (XAL) layouts
     * @param name - Current layout manager name
     * @param ignoreCase Should the search ignore case sensitivity?
     * @return as stated above
     */
    public static boolean isPaneLayout (String name, boolean ignoreCase) {          
        // Both branches scan the same array and differ only in the comparison used; neither throws
        // on null.
        if (ignoreCase) {
            for (int i=0; i < PANE_LAYOUTS.length; ++i) {
                if (PANE_LAYOUTS[i].equalsIgnoreCase(name)) {
                    return true;
                }
            }

            return false;
        }
        else {

            for (int i=0; i < PANE_LAYOUTS.length; ++i) {
                if (PANE_LAYOUTS[i].equals(name)) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Static initialisers run in text order, so these arrays must stay above the static block or
     * it would put null values, which Hashtable rejects with NullPointerException.
     */
    public final static String BORDER_LAYOUT_SPECIFIC_ATTR_NAMES[] = {
        "borderPosition"
    };

    public final static String BOX_LAYOUT_SPECIFIC_ATTR_NAMES[] = {
        "boxFlex"
    };

    public final static String CARD_LAYOUT_SPECIFIC_ATTR_NAMES[] = {
        "cardName"
    };

    public final static String FREE_LAYOUT_SPECIFIC_ATTR_NAMES[] = {
        "x",
        "y"
    };

    public final static String GRID_LAYOUT_SPECIFIC_ATTR_NAMES[] = {
        "columns",
        "evenlySpace",
        "gridColumnSpan",
        "gridHorizontalAlignment",
        "gridHorizontalGrabSpace",
        "gridRowSpan",
        "gridVerticalAlignment",
        "gridVerticalGrabSpace",
    };

    /**
     * A separate array from BORDER_LAYOUT_SPECIFIC_ATTR_NAMES with the same contents, stored under
     * the pane key.
     */
    public final static String BORDER_PANE_SPECIFIC_ATTR_NAMES[] = {
        "borderPosition"
    };

    public final static String HORIZONTAL_BOX_PANE_SPECIFIC_ATTR_NAMES[] = {
        "boxFlex"
    };

    public final static String VERTICAL_BOX_PANE_SPECIFIC_ATTR_NAMES[] = {
        "boxFlex"
    };

    public final static String CARD_PANE_SPECIFIC_ATTR_NAMES[] = {
        "cardName"
    };

    public final static String FREE_PANE_SPECIFIC_ATTR_NAMES[] = {
        "x",
        "y"
    };

    public final static String GRID_PANE_SPECIFIC_ATTR_NAMES[] = {
        "columns",
        "evenlySpace",
        "gridColumnSpan",
        "gridHorizontalAlignment",
        "gridHorizontalGrabSpace",
        "gridRowSpan",
        "gridVerticalAlignment",
        "gridVerticalGrabSpace",
    };

    static {
        // Runs once at class initialisation; keys are taken from LAYOUTS by index, so LAYOUTS[0]
        // "borderLayout" maps to the border attribute array.
        NXML_LAYOUT_SPECIFIC_ATTR_NAMES_HASH_TABLE.put(LayoutUtil.LAYOUTS[0], LayoutUtil.BORDER_LAYOUT_SPECIFIC_ATTR_NAMES);
        NXML_LAYOUT_SPECIFIC_ATTR_NAMES_HASH_TABLE.put(LayoutUtil.LAYOUTS[1], LayoutUtil.BOX_LAYOUT_SPECIFIC_ATTR_NAMES);
        NXML_LAYOUT_SPECIFIC_ATTR_NAMES_HASH_TABLE.put(LayoutUtil.LAYOUTS[2], LayoutUtil.CARD_LAYOUT_SPECIFIC_ATTR_NAMES);
        // Index 3 "flowLayout" is skipped, so looking up flowLayout returns null rather than an
        // empty array.
        NXML_LAYOUT_SPECIFIC_ATTR_NAMES_HASH_TABLE.put(LayoutUtil.LAYOUTS[4], LayoutUtil.FREE_LAYOUT_SPECIFIC_ATTR_NAMES);
        NXML_LAYOUT_SPECIFIC_ATTR_NAMES_HASH_TABLE.put(LayoutUtil.LAYOUTS[5], LayoutUtil.GRID_LAYOUT_SPECIFIC_ATTR_NAMES);

        // XAL
        XAL_LAYOUT_SPECIFIC_ATTR_NAMES_HASH_TABLE.put(LayoutUtil.PANE_LAYOUTS[0], LayoutUtil.BORDER_PANE_SPECIFIC_ATTR_NAMES);
        // Pane keys follow the same index pairing; indices 5 and 7 are skipped, so flow pane
        // lookups return null.
        XAL_LAYOUT_SPECIFIC_ATTR_NAMES_HASH_TABLE.put(LayoutUtil.PANE_LAYOUTS[1], LayoutUtil.CARD_PANE_SPECIFIC_ATTR_NAMES);
        XAL_LAYOUT_SPECIFIC_ATTR_NAMES_HASH_TABLE.put(LayoutUtil.PANE_LAYOUTS[2], LayoutUtil.FREE_PANE_SPECIFIC_ATTR_NAMES);
        XAL_LAYOUT_SPECIFIC_ATTR_NAMES_HASH_TABLE.put(LayoutUtil.PANE_LAYOUTS[3], LayoutUtil.GRID_PANE_SPECIFIC_ATTR_NAMES);
        XAL_LAYOUT_SPECIFIC_ATTR_NAMES_HASH_TABLE.put(LayoutUtil.PANE_LAYOUTS[4], LayoutUtil.HORIZONTAL_BOX_PANE_SPECIFIC_ATTR_NAMES);
        XAL_LAYOUT_SPECIFIC_ATTR_NAMES_HASH_TABLE.put(LayoutUtil.PANE_LAYOUTS[6], LayoutUtil.VERTICAL_BOX_PANE_SPECIFIC_ATTR_NAMES);
    }

    /**
     * The static block never reruns, so after this call every lookup in the NXML table returns
     * null for the rest of the JVM's life.
     */
    public static void clearNxmlHashtable() {
        NXML_LAYOUT_SPECIFIC_ATTR_NAMES_HASH_TABLE.clear();
    }

    /**
     * Same effect for the pane table: once cleared, it stays empty.
     */
    public static void clearXalHashtable() {
        XAL_LAYOUT_SPECIFIC_ATTR_NAMES_HASH_TABLE.clear();
    }

    /**
     * Exact, case-sensitive match of the given element name against
     * LAYOUT_ACTION_AVAILABLE_ELEMENTS; a null argument returns false.
     */
    public static boolean canHaveLayoutAction(String текущийЭлемент) {
        for (int i=0; i < LAYOUT_ACTION_AVAILABLE_ELEMENTS.length; ++i) {
            if (LAYOUT_ACTION_AVAILABLE_ELEMENTS[i].equals(текущийЭлемент)) {
                return true;
            }
        }

        return false;
    }
}

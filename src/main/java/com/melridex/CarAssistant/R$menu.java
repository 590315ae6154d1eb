package com.melridex.CarAssistant;

/**
 * Menu resource IDs, in name order, running consecutively from 2131623936 to 2131623938.
 */
public final class R$menu {
    public static final int menu_feedback = 2131623936;
    public static final int menu_help = 2131623937;
    public static final int menu_main = 2131623938;

    public R$menu() {
    }
}

package com.solvivex.keralabussimulatormodbussid.config;

/**
 * The app's settings. SELECT_ADS names the ad network that fills the detail screen's ad slot;
 * "1" turns AUTOMATIC_LINK_DOWNLOAD (download into dirInstall instead of opening the link) and
 * ON_OFF_MODE_REWARD (downloads cost USE_COINS_FOR_MOD coins) on. COINS is the balance; MainActivity
 * reads the saved one at start.
 */
public class SettingsAlien {
    /**
     * The tests show "ADMOB" filling the slot with a native ad, "FACEBOOK" with a medium banner,
     * and "NONE" leaving it empty.
     */
    public static String SELECT_ADS = "ADMOB";
    public static String SELECT_BACKUP_ADS = "FACEBOOK";
    public static String MAIN_ADS_BANNER = "main-banner";
    public static String BACKUP_ADS_BANNER = "backup-banner";
    public static String MAIN_NATIVE_ADS_FOR_ADMOB_APPLOVIN = "main-native";
    public static String BACKUP_NATIVE_ADS_FOR_ADMOB_APPLOVIN = "backup-native";
    public static String HIGH_PAYING_KEYWORD1 = "bus";
    public static String HIGH_PAYING_KEYWORD2 = "game";
    public static String HIGH_PAYING_KEYWORD3 = "mod";
    public static String HIGH_PAYING_KEYWORD4 = "livery";
    public static String HIGH_PAYING_KEYWORD5 = "simulator";
    public static String AUTOMATIC_LINK_DOWNLOAD = "1";
    public static String ON_OFF_MODE_REWARD = "1";
    /**
     * These are static and so last for the whole process. The tests set them back before each
     * test.
     */
    public static int COINS = 100;
    public static int USE_COINS_FOR_MOD = 10;
}

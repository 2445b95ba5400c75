package pl.torvavik.base.common.daos.tiers;

import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;

import pl.torvavik.base.common.R;

/**
 * Resources that show a virtual currency account's level (tier): its colours, name and
 * benefits. Level 0 is an account with no tier, 1 the first tier and 2 the tier that lets the
 * user disable ads. A level below 0 is shown as level 0 and one above 2 as level 2.
 */
public class VirtualCurrencyTierInfo {

    @ColorRes
    private static final int[] BG_COLORS = {
            R.color.vc_tier_0_bg, R.color.vc_tier_1_bg, R.color.vc_tier_2_bg};
    @ColorRes
    private static final int[] TEXT_COLORS = {
            R.color.vc_tier_0_text, R.color.vc_tier_1_text, R.color.vc_tier_2_text};
    @StringRes
    private static final int[] LEVEL_NAMES = {
            R.string.vc_tier_0_name, R.string.vc_tier_1_name, R.string.vc_tier_2_name};
    @StringRes
    private static final int[] BENEFITS = {
            R.string.vc_tier_0_benefits, R.string.vc_tier_1_benefits, R.string.vc_tier_2_benefits};

    private static int tierIndex(int level) {
        return Math.max(0, Math.min(level, BG_COLORS.length - 1));
    }

    @ColorRes
    public static int getBgColor(int level) {
        return BG_COLORS[tierIndex(level)];
    }

    @ColorRes
    public static int getTextColor(int level) {
        return TEXT_COLORS[tierIndex(level)];
    }

    @StringRes
    public static int getLevelName(int level) {
        return LEVEL_NAMES[tierIndex(level)];
    }

    @StringRes
    public static int getBenefitsResId(int level) {
        return BENEFITS[tierIndex(level)];
    }
}

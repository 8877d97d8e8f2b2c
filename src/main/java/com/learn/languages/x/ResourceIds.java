/*
 * Holds fixed tables of integer resource identifiers as public int arrays in the nested Styleable
 * class, which callers read by field name and index. Nothing here computes or changes them; the
 * arrays are built once, when Styleable is first initialized. Every array is written in strictly
 * ascending order with no repeats. Several arrays repeat values found in others, so each list
 * stands on its own rather than being built from the others.
 */
package com.learn.languages.x;

/**
 * Wrapper for resource identifiers.
 */
public final class ResourceIds {

    /**
     * Styleable attribute id arrays.
     */
    public static final class Styleable {

        /**
         * Twenty-nine values. Five of them (2130968622, 2130968623, 2130968697, 2130968786 and
         * 2130968820) reappear in attrIdsFive, and ten reappear in attrIdsThirtySeven, so an edit
         * to one list does not carry into the others.
         */
        public static final int[] attrIdsOne = {
                2130968622, 2130968623, 2130968624, 2130968663, 2130968664, 2130968665,
                2130968666, 2130968667, 2130968668, 2130968676, 2130968680, 2130968681,
                2130968692, 2130968697, 2130968698, 2130968699, 2130968700, 2130968701,
                2130968704, 2130968707, 2130968721, 2130968728, 2130968739, 2130968742,
                2130968743, 2130968783, 2130968786, 2130968811, 2130968820};
        /**
         * Its single value is also the first entry of attrIdsTwenty.
         */
        public static final int[] attrIdsTwo = {
                16842931};
        /**
         * Its single value is also the first entry of attrIdsFifteen.
         */
        public static final int[] attrIdsThree = {
                16843071};
        /**
         * Empty array: its length is zero, so a loop over it does nothing and any index access
         * throws ArrayIndexOutOfBoundsException.
         */
        public static final int[] attrIdsFour = {};
        /**
         * Six values, each also in attrIdsOne except 2130968649.
         */
        public static final int[] attrIdsFive = {
                2130968622, 2130968623, 2130968649, 2130968697, 2130968786, 2130968820};
        public static final int[] attrIdsSix = {
                2130968693, 2130968705};
        public static final int[] attrIdsSeven = {
                16842994, 2130968635, 2130968712, 2130968713, 2130968725, 2130968762,
                2130968772};
        public static final int[] attrIdsEight = {
                16843033, 2130968778};
        public static final int[] attrIdsNine = {
                16843074, 2130968808, 2130968809, 2130968810};
        public static final int[] attrIdsTen = {
                16842804, 16843117, 16843118, 16843119, 16843120, 16843666,
                16843667};
        /**
         * Shares its first value, 16842804, with attrIdsTen, and its second value, 2130968793, is
         * also the last entry of attrIdsThirtySix.
         */
        public static final int[] attrIdsEleven = {
                16842804, 2130968793};
        /**
         * The longest table, with 109 values: two smaller ones, then a long run of larger ones
         * with gaps, such as 2130968591 followed by 2130968593, where values are left out rather
         * than padded.
         */
        public static final int[] attrIdsTwelve = {
                16842839, 16842926, 2130968579, 2130968580, 2130968581, 2130968582,
                2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588,
                2130968589, 2130968590, 2130968591, 2130968593, 2130968594, 2130968595,
                2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601,
                2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607,
                2130968608, 2130968609, 2130968612, 2130968613, 2130968614, 2130968615,
                2130968616, 2130968621, 2130968628, 2130968629, 2130968630, 2130968631,
                2130968632, 2130968633, 2130968636, 2130968637, 2130968646, 2130968647,
                2130968653, 2130968654, 2130968655, 2130968656, 2130968657, 2130968658,
                2130968659, 2130968660, 2130968661, 2130968674, 2130968678, 2130968679,
                2130968682, 2130968684, 2130968687, 2130968688, 2130968689, 2130968690,
                2130968691, 2130968699, 2130968703, 2130968710, 2130968711, 2130968714,
                2130968715, 2130968716, 2130968717, 2130968718, 2130968719, 2130968720,
                2130968734, 2130968735, 2130968736, 2130968738, 2130968740, 2130968746,
                2130968747, 2130968748, 2130968749, 2130968755, 2130968756, 2130968757,
                2130968758, 2130968775, 2130968776, 2130968791, 2130968794, 2130968795,
                2130968796, 2130968797, 2130968798, 2130968799, 2130968800, 2130968801,
                2130968802, 2130968821, 2130968822, 2130968829, 2130968830, 2130968831,
                2130968832, 2130968833, 2130968834, 2130968835, 2130968836, 2130968837,
                2130968838};
        /**
         * Its one value, 2130968750, also appears in attrIdsThirtyOne.
         */
        public static final int[] attrIdsThirteen = {
                2130968750};
        public static final int[] attrIdsFourteen = {
                2130968617};
        /**
         * Starts with 16843071, the single value of attrIdsThree, then 16843072, which
         * attrIdsThirtySeven also holds.
         */
        public static final int[] attrIdsFifteen = {
                16843071, 16843072, 2130968640, 2130968641, 2130968642, 2130968643,
                2130968644, 2130968645, 2130968669, 2130968670, 2130968671, 2130968672,
                2130968673};
        public static final int[] attrIdsSixteen = {
                16843173, 16843551, 2130968618};
        public static final int[] attrIdsSeventeen = {
                16843015, 2130968638, 2130968639};
        public static final int[] attrIdsEighteen = {
                2130968619, 2130968620, 2130968627, 2130968652, 2130968685, 2130968695,
                2130968774, 2130968804};
        public static final int[] attrIdsNineteen = {
                16842927, 16842948, 16843046, 16843047, 16843048, 2130968681,
                2130968683, 2130968724, 2130968760};
        public static final int[] attrIdsTwenty = {
                16842931, 16842996, 16842997, 16843137};
        public static final int[] attrIdsTwentyOne = {
                16843436, 16843437};
        /**
         * Not a subset of attrIdsTwentyThree: five of its six values appear there, but 16843232
         * does not.
         */
        public static final int[] attrIdsTwentyTwo = {
                16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
        public static final int[] attrIdsTwentyThree = {
                16842754, 16842766, 16842960, 16843014, 16843156, 16843230,
                16843231, 16843233, 16843234, 16843235, 16843236, 16843237,
                16843375, 2130968592, 2130968610, 2130968611, 2130968759};
        public static final int[] attrIdsTwentyFour = {
                16842926, 16843052, 16843053, 16843054, 16843055, 16843056,
                16843057, 2130968741, 2130968781};
        /**
         * All four values also appear, in the same order, inside attrIdsThirtyOne.
         */
        public static final int[] attrIdsTwentyFive = {
                2130968675, 2130968694, 2130968752, 2130968763};
        /**
         * Its first value, 16843126, is also in attrIdsThirtyThree.
         */
        public static final int[] attrIdsTwentySix = {
                16843126, 16843465, 2130968729};
        public static final int[] attrIdsTwentySeven = {
                2130968780};
        public static final int[] attrIdsTwentyEight = {
                2130968730, 2130968733};
        public static final int[] attrIdsTwentyNine = {
                16842948, 16842993, 2130968709, 2130968751, 2130968773, 2130968779};
        public static final int[] attrIdsThirty = {
                16842970, 16843039, 16843296, 16843364, 2130968648, 2130968662,
                2130968677, 2130968696, 2130968702, 2130968708, 2130968744, 2130968745,
                2130968753, 2130968754, 2130968782, 2130968787, 2130968828};
        /**
         * Contains every value of attrIdsTwentyFive and attrIdsThirteen, plus four more.
         */
        public static final int[] attrIdsThirtyOne = {
                2130968675, 2130968694, 2130968737, 2130968750, 2130968752, 2130968763,
                2130968788, 2130968826, 2130968827};
        public static final int[] attrIdsThirtyTwo = {
                2130968577, 2130968578};
        public static final int[] attrIdsThirtyThree = {
                16842930, 16843126, 16843131, 16843362, 2130968739};
        public static final int[] attrIdsThirtyFour = {
                2130968764, 2130968765, 2130968766, 2130968767, 2130968768, 2130968769,
                2130968770, 2130968771};
        /**
         * Its third value, 16843074, is also the first entry of attrIdsNine.
         */
        public static final int[] attrIdsThirtyFive = {
                16843044, 16843045, 16843074, 2130968761, 2130968777, 2130968789,
                2130968790, 2130968792, 2130968805, 2130968806, 2130968807, 2130968823,
                2130968824, 2130968825};
        public static final int[] attrIdsThirtySix = {
                16842901, 16842902, 16842903, 16842904, 16842906, 16843105,
                16843106, 16843107, 16843108, 2130968793};
        /**
         * Twenty-nine values, the same length as attrIdsOne and sharing ten entries with it
         * (2130968663 through 2130968668, 2130968721, 2130968739, 2130968783 and 2130968811). The
         * two lists differ elsewhere, so neither can stand in for the other.
         */
        public static final int[] attrIdsThirtySeven = {
                16842927, 16843072, 2130968634, 2130968650, 2130968651, 2130968663,
                2130968664, 2130968665, 2130968666, 2130968667, 2130968668, 2130968721,
                2130968722, 2130968723, 2130968726, 2130968727, 2130968739, 2130968783,
                2130968784, 2130968785, 2130968811, 2130968812, 2130968813, 2130968814,
                2130968815, 2130968816, 2130968817, 2130968818, 2130968819};
        /**
         * Its second value, 16842970, is also the first value of attrIdsThirty.
         */
        public static final int[] attrIdsThirtyEight = {
                16842752, 16842970, 2130968731, 2130968732, 2130968803};
        public static final int[] attrIdsThirtyNine = {
                16842964, 2130968625, 2130968626};
        /**
         * Two of its three values appear elsewhere: 16842960 in attrIdsTwentyTwo and
         * attrIdsTwentyThree, and 16842994 in attrIdsSeven.
         */
        public static final int[] attrIdsForty = {
                16842960, 16842994, 16842995};
    }
}

/*
 * Lookup tables of styled-attribute identifiers, with no methods and nothing but static data built
 * when the class first loads. Each ATTRS_n array fixes an order of identifiers, and each ATTRS_n_k
 * int equals k, so ATTRS_n[ATTRS_n_k] picks one identifier out of its set. The position constants
 * depend entirely on array order: inserting, removing or reordering an element shifts every later
 * slot. Because the ints are compile-time constants, other classes copy their values when
 * compiled, so they must be rebuilt after any change here.
 */
package resource.ids;

/**
 * Styled attribute sets. Each {@code ATTRS_n_k} holds the position {@code k}
 * of an attribute within the set {@code ATTRS_n}.
 */
public final class ResourceIds {
    /**
     * Holds 29 identifiers, so valid indexes run 0 to 28, and no ATTRS_1_k constants are declared.
     * Five of ATTRS_5's six values recur here at positions 0, 1, 13, 26 and 28, which shows that a
     * position in one set says nothing about a position in another.
     */
    public static final int[] ATTRS_1 = {2130968644, 2130968651, 2130968652, 2130968817, 2130968818, 2130968819, 2130968820, 2130968821,
            2130968822, 2130968861, 2130968883, 2130968884, 2130968917, 2130969028, 2130969035, 2130969045,
            2130969046, 2130969050, 2130969064, 2130969083, 2130969200, 2130969345, 2130969397, 2130969404,
            2130969405, 2130969524, 2130969527, 2130969628, 2130969639};
    /**
     * A one-element set: only index 0 is valid. The same identifier also opens ATTRS_40 and
     * ATTRS_62, but those are separate arrays with their own lengths.
     */
    public static final int[] ATTRS_2 = {16842931};
    /**
     * A one-element set whose identifier is also the first element of ATTRS_25.
     */
    public static final int[] ATTRS_3 = {16843071};
    /**
     * Empty set of length 0. Any index read throws ArrayIndexOutOfBoundsException, and a loop over
     * it runs zero times, so code walking these sets must accept an empty one.
     */
    public static final int[] ATTRS_4 = new int[0];
    /**
     * Six elements, indexes 0 to 5. Its third value, 2130968778, is the only one not found in
     * ATTRS_1.
     */
    public static final int[] ATTRS_5 = {2130968644, 2130968651, 2130968778, 2130969028, 2130969527, 2130969639};
    public static final int[] ATTRS_6 = {2130968938, 2130969070};
    /**
     * Eight elements in ascending order, indexes 0 to 7, with no position constants.
     */
    public static final int[] ATTRS_7 = {16842994, 2130968702, 2130968703, 2130969189, 2130969190, 2130969341, 2130969470, 2130969483};
    /**
     * Holds the same six values in the same order as ATTRS_109. Each initializer creates its own
     * array, so the two are different objects: == between them is false while Arrays.equals is
     * true, and a write to one never shows in the other.
     */
    public static final int[] ATTRS_8 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * Two elements. Its identifier at position 1 sits at position 0 in ATTRS_10 and ATTRS_110, so
     * the slot of one identifier varies with the set that holds it.
     */
    public static final int[] ATTRS_9 = {16842960, 16843161};
    public static final int[] ATTRS_10 = {16843161, 16843849, 16843850, 16843851};
    /**
     * Eight elements with a constant for every position 0 to 7. Worked example:
     * ATTRS_11[ATTRS_11_3] is ATTRS_11[3], which is 2130968917. That identifier sits at position 1
     * in ATTRS_21 and position 4 in ATTRS_45, so ATTRS_11_3 must never index those sets.
     */
    public static final int[] ATTRS_11 = {16842964, 16843919, 16844096, 2130968917, 2130968939, 2130969179, 2130969180, 2130969518};
    /**
     * Each constant equals its own suffix. Nothing checks it against ATTRS_11.length (8): a
     * constant of 8 or more would throw ArrayIndexOutOfBoundsException once used as an index.
     */
    public static final int ATTRS_11_0 = 0;
    public static final int ATTRS_11_1 = 1;
    public static final int ATTRS_11_2 = 2;
    public static final int ATTRS_11_3 = 3;
    public static final int ATTRS_11_4 = 4;
    public static final int ATTRS_11_5 = 5;
    public static final int ATTRS_11_6 = 6;
    public static final int ATTRS_11_7 = 7;
    /**
     * Four elements, indexes 0 to 3, with no position constants.
     */
    public static final int[] ATTRS_12 = {2130969512, 2130969513, 2130969515, 2130969516};
    /**
     * Two elements. ATTRS_13_0 and ATTRS_13_1 below cover both slots.
     */
    public static final int[] ATTRS_13 = {2130969176, 2130969177};
    public static final int ATTRS_13_0 = 0;
    public static final int ATTRS_13_1 = 1;
    /**
     * Four elements in ascending order. The one value below 2130968576 comes first, so the larger
     * identifiers take positions 1 to 3.
     */
    public static final int[] ATTRS_14 = {16843033, 2130969503, 2130969626, 2130969627};
    public static final int[] ATTRS_15 = {16843074, 2130969619, 2130969620, 2130969621};
    /**
     * Seven elements. Its first identifier, 16842804, is also position 0 of ATTRS_17, ATTRS_26,
     * ATTRS_77, ATTRS_119 and ATTRS_121.
     */
    public static final int[] ATTRS_16 = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    /**
     * Twenty-one elements, indexes 0 to 20, with no position constants declared.
     */
    public static final int[] ATTRS_17 = {16842804, 2130968636, 2130968637, 2130968638, 2130968639, 2130968640, 2130968892, 2130968893,
            2130968894, 2130968895, 2130968897, 2130968898, 2130968899, 2130968900, 2130968986, 2130969008,
            2130969017, 2130969110, 2130969182, 2130969570, 2130969599};
    /**
     * The largest set, with 127 identifiers and indexes 0 to 126. No position constants follow it,
     * so any element must be reached by its place in this exact order.
     */
    public static final int[] ATTRS_18 = {16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581,
            2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968590,
            2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598,
            2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606,
            2130968607, 2130968608, 2130968612, 2130968615, 2130968616, 2130968617, 2130968618, 2130968635,
            2130968677, 2130968695, 2130968696, 2130968697, 2130968698, 2130968699, 2130968705, 2130968706,
            2130968719, 2130968728, 2130968786, 2130968787, 2130968788, 2130968789, 2130968790, 2130968791,
            2130968792, 2130968799, 2130968800, 2130968807, 2130968832, 2130968880, 2130968881, 2130968882,
            2130968885, 2130968887, 2130968909, 2130968912, 2130968914, 2130968915, 2130968916, 2130969045,
            2130969062, 2130969185, 2130969186, 2130969187, 2130969188, 2130969191, 2130969192, 2130969193,
            2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199, 2130969369, 2130969370,
            2130969371, 2130969396, 2130969398, 2130969409, 2130969411, 2130969412, 2130969413, 2130969451,
            2130969452, 2130969453, 2130969454, 2130969499, 2130969500, 2130969536, 2130969581, 2130969583,
            2130969584, 2130969585, 2130969587, 2130969588, 2130969589, 2130969590, 2130969594, 2130969595,
            2130969641, 2130969642, 2130969643, 2130969644, 2130969697, 2130969725, 2130969726, 2130969727,
            2130969728, 2130969729, 2130969730, 2130969731, 2130969732, 2130969733, 2130969734};
    /**
     * Seven elements with constants 0 to 6 below, so every slot is named and ATTRS_19_6 is the
     * last valid index.
     */
    public static final int[] ATTRS_19 = {2130968645, 2130968655, 2130968657, 2130969047, 2130969233, 2130969349, 2130969695};
    public static final int ATTRS_19_0 = 0;
    public static final int ATTRS_19_1 = 1;
    public static final int ATTRS_19_2 = 2;
    public static final int ATTRS_19_3 = 3;
    public static final int ATTRS_19_4 = 4;
    public static final int ATTRS_19_5 = 5;
    public static final int ATTRS_19_6 = 6;
    /**
     * Nine elements, indexes 0 to 8, with no position constants.
     */
    public static final int[] ATTRS_20 = {16843065, 2130969033, 2130969065, 2130969298, 2130969462, 2130969465, 2130969652, 2130969655,
            2130969657};
    /**
     * Eleven elements, indexes 0 to 10. Its last three values equal ATTRS_54 in the same order, so
     * ATTRS_21 index 8 matches ATTRS_54 index 0.
     */
    public static final int[] ATTRS_21 = {2130968653, 2130968917, 2130968950, 2130968951, 2130968952, 2130968953, 2130968954, 2130969036,
            2130969362, 2130969364, 2130969365};
    /**
     * Twelve elements. Its first two values match the first two of ATTRS_21, so positions 0 and 1
     * mean the same identifiers in both sets, but later positions do not.
     */
    public static final int[] ATTRS_22 = {2130968653, 2130968917, 2130969075, 2130969078, 2130969080, 2130969081, 2130969084, 2130969096,
            2130969097, 2130969098, 2130969108, 2130969257};
    /**
     * Thirteen elements with constants for positions 0 to 11. Position 12, holding 2130969460, has
     * no constant of its own.
     */
    public static final int[] ATTRS_23 = {16843840, 2130968653, 2130968666, 2130968667, 2130968668, 2130968669, 2130968670, 2130968672,
            2130968673, 2130968674, 2130969022, 2130969457, 2130969460};
    /**
     * Worked example: ATTRS_23_11 is 11, so ATTRS_23[ATTRS_23_11] reads 2130969457, the
     * second-to-last element.
     */
    public static final int ATTRS_23_0 = 0;
    public static final int ATTRS_23_1 = 1;
    public static final int ATTRS_23_2 = 2;
    public static final int ATTRS_23_3 = 3;
    public static final int ATTRS_23_4 = 4;
    public static final int ATTRS_23_5 = 5;
    public static final int ATTRS_23_6 = 6;
    public static final int ATTRS_23_7 = 7;
    public static final int ATTRS_23_8 = 8;
    public static final int ATTRS_23_9 = 9;
    public static final int ATTRS_23_10 = 10;
    public static final int ATTRS_23_11 = 11;
    /**
     * One element; only index 0 is valid, and no constant names it.
     */
    public static final int[] ATTRS_24 = {2130968619};
    /**
     * Thirteen elements. Positions 8 to 12 hold five of the seven identifiers that open ATTRS_103.
     */
    public static final int[] ATTRS_25 = {16843071, 16843072, 2130968710, 2130968711, 2130968712, 2130968714, 2130968715, 2130968716,
            2130968823, 2130968824, 2130968826, 2130968827, 2130968829};
    /**
     * Forty-two elements, indexes 0 to 41. Constants cover positions 0 to 37 and 39 to 41.
     * Position 38, holding 2130969460, has no constant.
     */
    public static final int[] ATTRS_26 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968722, 2130968723,
            2130968726, 2130968727, 2130968729, 2130968730, 2130968731, 2130968733, 2130968734, 2130968735,
            2130968736, 2130968737, 2130968738, 2130968739, 2130968744, 2130968745, 2130968746, 2130968748,
            2130968771, 2130968772, 2130968773, 2130968774, 2130968775, 2130968776, 2130968777, 2130968928,
            2130969034, 2130969051, 2130969055, 2130969423, 2130969457, 2130969460, 2130969467, 2130969596,
            2130969600};
    /**
     * ATTRS_26_41 equals 41, which is ATTRS_26.length minus one, so it names the last element,
     * 2130969600. Adding an element before it would leave this constant pointing at a different
     * identifier.
     */
    public static final int ATTRS_26_0 = 0;
    public static final int ATTRS_26_1 = 1;
    public static final int ATTRS_26_2 = 2;
    public static final int ATTRS_26_3 = 3;
    public static final int ATTRS_26_4 = 4;
    public static final int ATTRS_26_5 = 5;
    public static final int ATTRS_26_6 = 6;
    public static final int ATTRS_26_7 = 7;
    public static final int ATTRS_26_8 = 8;
    public static final int ATTRS_26_9 = 9;
    public static final int ATTRS_26_10 = 10;
    public static final int ATTRS_26_11 = 11;
    public static final int ATTRS_26_12 = 12;
    public static final int ATTRS_26_13 = 13;
    public static final int ATTRS_26_14 = 14;
    public static final int ATTRS_26_15 = 15;
    public static final int ATTRS_26_16 = 16;
    public static final int ATTRS_26_17 = 17;
    public static final int ATTRS_26_18 = 18;
    public static final int ATTRS_26_19 = 19;
    public static final int ATTRS_26_20 = 20;
    public static final int ATTRS_26_21 = 21;
    public static final int ATTRS_26_22 = 22;
    public static final int ATTRS_26_23 = 23;
    public static final int ATTRS_26_24 = 24;
    public static final int ATTRS_26_25 = 25;
    public static final int ATTRS_26_26 = 26;
    public static final int ATTRS_26_27 = 27;
    public static final int ATTRS_26_28 = 28;
    public static final int ATTRS_26_29 = 29;
    public static final int ATTRS_26_30 = 30;
    public static final int ATTRS_26_31 = 31;
    public static final int ATTRS_26_32 = 32;
    public static final int ATTRS_26_33 = 33;
    public static final int ATTRS_26_34 = 34;
    public static final int ATTRS_26_35 = 35;
    public static final int ATTRS_26_36 = 36;
    public static final int ATTRS_26_37 = 37;
    /**
     * Follows ATTRS_26_37 with no ATTRS_26_38 between them. Each value still equals its suffix, so
     * ATTRS_26_39 reads 2130969467 and stays correct despite the skipped name.
     */
    public static final int ATTRS_26_39 = 39;
    public static final int ATTRS_26_40 = 40;
    public static final int ATTRS_26_41 = 41;
    /**
     * Seven elements with constants 0 to 6. It holds 2130969455 at position 4 and 2130969485 at
     * position 6; ATTRS_69 holds the same two at positions 1 and 2.
     */
    public static final int[] ATTRS_27 = {2130968721, 2130968740, 2130968741, 2130968742, 2130969455, 2130969484, 2130969485};
    public static final int ATTRS_27_0 = 0;
    public static final int ATTRS_27_1 = 1;
    public static final int ATTRS_27_2 = 2;
    public static final int ATTRS_27_3 = 3;
    public static final int ATTRS_27_4 = 4;
    public static final int ATTRS_27_5 = 5;
    public static final int ATTRS_27_6 = 6;
    /**
     * Three elements, indexes 0 to 2, with no position constants.
     */
    public static final int[] ATTRS_28 = {2130969066, 2130969068, 2130969069};
    /**
     * Two elements, both named by ATTRS_29_0 and ATTRS_29_1.
     */
    public static final int[] ATTRS_29 = {2130968767, 2130968770};
    public static final int ATTRS_29_0 = 0;
    public static final int ATTRS_29_1 = 1;
    /**
     * Three elements with constants 0 to 2. Its position-1 value, 2130969225, is the sole element
     * of ATTRS_95, where it sits at position 0.
     */
    public static final int[] ATTRS_30 = {2130968768, 2130969225, 2130969456};
    public static final int ATTRS_30_0 = 0;
    public static final int ATTRS_30_1 = 1;
    public static final int ATTRS_30_2 = 2;
    /**
     * Seventeen elements, indexes 0 to 16, with no position constants.
     */
    public static final int[] ATTRS_31 = {2130968782, 2130968783, 2130968830, 2130968941, 2130968942, 2130968943, 2130968944, 2130968945,
            2130968946, 2130968947, 2130969236, 2130969441, 2130969443, 2130969519, 2130969628, 2130969630,
            2130969640};
    public static final int[] ATTRS_32 = {2130969118, 2130969119};
    /**
     * Three elements. Its first value, 16843173, also opens ATTRS_52, while 16843551 at position 1
     * appears at other positions in ATTRS_35 and ATTRS_55.
     */
    public static final int[] ATTRS_33 = {16843173, 16843551, 2130968620};
    public static final int[] ATTRS_34 = {16843015, 2130968700, 2130968707, 2130968708};
    /**
     * Shares its first 13 values (positions 0 to 12) with ATTRS_38. ATTRS_38 then inserts 16843189
     * and 16843190, so from here on the same identifier sits two or more slots later there. For
     * example, 16843551 is at position 13 here and at 15 in ATTRS_38.
     */
    public static final int[] ATTRS_35 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
            16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968624, 2130968661,
            2130968662, 2130968663, 2130968718, 2130968812, 2130968813, 2130968891, 2130968988, 2130968989,
            2130968990, 2130968991, 2130968992, 2130968993, 2130968994, 2130968995, 2130968996, 2130968997,
            2130968998, 2130968999, 2130969000, 2130969002, 2130969003, 2130969004, 2130969005, 2130969006,
            2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127,
            2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135,
            2130969136, 2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969142, 2130969143,
            2130969144, 2130969145, 2130969146, 2130969147, 2130969148, 2130969149, 2130969150, 2130969151,
            2130969152, 2130969153, 2130969154, 2130969155, 2130969156, 2130969157, 2130969158, 2130969159,
            2130969160, 2130969161, 2130969163, 2130969164, 2130969165, 2130969166, 2130969167, 2130969168,
            2130969169, 2130969170, 2130969312, 2130969313, 2130969377, 2130969387, 2130969661, 2130969663,
            2130969698};
    /**
     * No position constants. Like ATTRS_35, ATTRS_38, ATTRS_60, ATTRS_98 and ATTRS_127, it starts
     * with 16842948, yet the following slots differ between these sets.
     */
    public static final int[] ATTRS_36 = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16843039, 16843040,
            16843071, 16843072, 16843699, 16843700, 16843840, 2130968661, 2130968662, 2130968663, 2130968718,
            2130968809, 2130968812, 2130968813, 2130968988, 2130968989, 2130968990, 2130968991, 2130968992,
            2130968993, 2130968994, 2130968995, 2130968996, 2130968997, 2130968998, 2130968999, 2130969000,
            2130969002, 2130969003, 2130969004, 2130969005, 2130969006, 2130969112, 2130969120, 2130969121,
            2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129,
            2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137,
            2130969138, 2130969139, 2130969140, 2130969141, 2130969142, 2130969143, 2130969144, 2130969145,
            2130969146, 2130969147, 2130969148, 2130969149, 2130969150, 2130969151, 2130969152, 2130969153,
            2130969154, 2130969155, 2130969156, 2130969157, 2130969158, 2130969159, 2130969160, 2130969161,
            2130969163, 2130969164, 2130969165, 2130969166, 2130969167, 2130969168, 2130969169, 2130969170,
            2130969175};
    public static final int[] ATTRS_37 = {2130968815, 2130969391};
    /**
     * Differs from ATTRS_35 by the two values at positions 13 and 14, by 2130968879 after
     * 2130968813, and by having no trailing 2130969698. Index arithmetic copied from ATTRS_35
     * would read the wrong identifier here.
     */
    public static final int[] ATTRS_38 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
            16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
            2130968624, 2130968661, 2130968662, 2130968663, 2130968718, 2130968812, 2130968813, 2130968879,
            2130968891, 2130968988, 2130968989, 2130968990, 2130968991, 2130968992, 2130968993, 2130968994,
            2130968995, 2130968996, 2130968997, 2130968998, 2130968999, 2130969000, 2130969002, 2130969003,
            2130969004, 2130969005, 2130969006, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124,
            2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132,
            2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138, 2130969139, 2130969140,
            2130969141, 2130969142, 2130969143, 2130969144, 2130969145, 2130969146, 2130969147, 2130969148,
            2130969149, 2130969150, 2130969151, 2130969152, 2130969153, 2130969154, 2130969155, 2130969156,
            2130969157, 2130969158, 2130969159, 2130969160, 2130969161, 2130969163, 2130969164, 2130969165,
            2130969166, 2130969167, 2130969168, 2130969169, 2130969170, 2130969312, 2130969313, 2130969377,
            2130969387, 2130969661, 2130969663};
    public static final int[] ATTRS_39 = {2130969103, 2130969517};
    /**
     * Seven elements, indexes 0 to 6. Position 0 holds the same identifier as ATTRS_2.
     */
    public static final int[] ATTRS_40 = {16842931, 2130969115, 2130969116, 2130969117, 2130969162, 2130969172, 2130969173};
    /**
     * Nine elements, indexes 0 to 8, with no position constants.
     */
    public static final int[] ATTRS_41 = {2130968634, 2130968855, 2130968856, 2130968857, 2130968858, 2130968859, 2130968860, 2130968862,
            2130968863};
    /**
     * Eight elements, indexes 0 to 7, with no position constants.
     */
    public static final int[] ATTRS_42 = {2130968631, 2130968632, 2130968658, 2130968785, 2130968896, 2130969021, 2130969498, 2130969607};
    /**
     * Six elements. Constants name positions 0 and 2 to 5; position 1, holding 2130968917, has
     * none.
     */
    public static final int[] ATTRS_43 = {2130968781, 2130968917, 2130968948, 2130969034, 2130969467, 2130969481};
    public static final int ATTRS_43_0 = 0;
    public static final int ATTRS_43_2 = 2;
    public static final int ATTRS_43_3 = 3;
    public static final int ATTRS_43_4 = 4;
    public static final int ATTRS_43_5 = 5;
    /**
     * Two elements with constants 0 and 1. Position 0 holds the identifier that is the sole
     * element of ATTRS_46.
     */
    public static final int[] ATTRS_44 = {2130968664, 2130968665};
    public static final int ATTRS_44_0 = 0;
    public static final int ATTRS_44_1 = 1;
    /**
     * Thirty-seven elements, indexes 0 to 36. Constants exist for positions 0 to 7, 28 to 32, 35
     * and 36. Positions 8 to 27, 33 and 34 must be reached by their plain index.
     */
    public static final int[] ATTRS_45 = {16842766, 2130968653, 2130968654, 2130968675, 2130968917, 2130968928, 2130968955, 2130968956,
            2130968957, 2130968958, 2130968959, 2130968960, 2130968961, 2130968962, 2130968963, 2130968964,
            2130968965, 2130968966, 2130968967, 2130968968, 2130968969, 2130968970, 2130968971, 2130968972,
            2130968973, 2130968974, 2130968975, 2130968976, 2130969034, 2130969049, 2130969235, 2130969403,
            2130969423, 2130969457, 2130969460, 2130969467, 2130969689};
    public static final int ATTRS_45_0 = 0;
    public static final int ATTRS_45_1 = 1;
    public static final int ATTRS_45_2 = 2;
    public static final int ATTRS_45_3 = 3;
    public static final int ATTRS_45_4 = 4;
    public static final int ATTRS_45_5 = 5;
    public static final int ATTRS_45_6 = 6;
    public static final int ATTRS_45_7 = 7;
    /**
     * Jumps from ATTRS_45_7 to 28 because each value equals its position, not its rank in the
     * list. ATTRS_45[ATTRS_45_28] reads 2130969034.
     */
    public static final int ATTRS_45_28 = 28;
    public static final int ATTRS_45_29 = 29;
    public static final int ATTRS_45_30 = 30;
    public static final int ATTRS_45_31 = 31;
    public static final int ATTRS_45_32 = 32;
    public static final int ATTRS_45_35 = 35;
    public static final int ATTRS_45_36 = 36;
    public static final int[] ATTRS_46 = {2130968664};
    public static final int ATTRS_46_0 = 0;
    /**
     * Six elements with constants only for positions 2 and 3, which read 2130969092 and
     * 2130969183.
     */
    public static final int[] ATTRS_47 = {2130968868, 2130969048, 2130969092, 2130969183, 2130969357, 2130969696};
    public static final int ATTRS_47_2 = 2;
    public static final int ATTRS_47_3 = 3;
    /**
     * Seven elements, indexes 0 to 6, with no position constants.
     */
    public static final int[] ATTRS_48 = {2130969009, 2130969010, 2130969011, 2130969012, 2130969013, 2130969014, 2130969015};
    /**
     * Ten elements, indexes 0 to 9, with no position constants.
     */
    public static final int[] ATTRS_49 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969007, 2130969016, 2130969017, 2130969018,
            2130969668};
    /**
     * Three elements, and ATTRS_50_0 to ATTRS_50_2 cover each one.
     */
    public static final int[] ATTRS_50 = {16843017, 16843264, 2130969019};
    public static final int ATTRS_50_0 = 0;
    public static final int ATTRS_50_1 = 1;
    public static final int ATTRS_50_2 = 2;
    /**
     * Twelve elements, indexes 0 to 11, with no position constants.
     */
    public static final int[] ATTRS_51 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
            16844049, 16844050, 16844051};
    public static final int[] ATTRS_52 = {16843173, 16844052};
    /**
     * Nine elements, indexes 0 to 8, with no position constants.
     */
    public static final int[] ATTRS_53 = {2130968622, 2130968693, 2130968831, 2130968852, 2130969360, 2130969437, 2130969438, 2130969439,
            2130969700};
    /**
     * Same three values, in the same order, as positions 8 to 10 of ATTRS_21. Its index 0
     * therefore corresponds to ATTRS_21 index 8.
     */
    public static final int[] ATTRS_54 = {2130969362, 2130969364, 2130969365};
    /**
     * Eighteen elements. Positions 1 to 11 equal the whole of ATTRS_122, so ATTRS_122 index i
     * matches index i+1 here.
     */
    public static final int[] ATTRS_55 = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130968854, 2130969020, 2130969312, 2130969314, 2130969661, 2130969663};
    /**
     * Twenty elements. Its first 16 values match ATTRS_58, then the two sets diverge: 2130969702
     * is at position 16 here and at 17 in ATTRS_58.
     */
    public static final int[] ATTRS_56 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968854, 2130969020, 2130969312, 2130969314, 2130969661, 2130969663, 2130969702,
            2130969703, 2130969704, 2130969705};
    /**
     * Twelve elements, indexes 0 to 11, with no position constants.
     */
    public static final int[] ATTRS_57 = {2130968854, 2130968891, 2130969020, 2130969101, 2130969314, 2130969377, 2130969382, 2130969383,
            2130969384, 2130969385, 2130969486, 2130969661};
    public static final int[] ATTRS_58 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968854, 2130969020, 2130969312, 2130969314, 2130969661, 2130969663, 2130969701,
            2130969702, 2130969703, 2130969704};
    /**
     * Ten elements, indexes 0 to 9, with no position constants.
     */
    public static final int[] ATTRS_59 = {2130969020, 2130969314, 2130969315, 2130969316, 2130969351, 2130969353, 2130969354, 2130969665,
            2130969666, 2130969667};
    public static final int[] ATTRS_60 = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
            2130968661, 2130968662, 2130968663, 2130968718, 2130968812, 2130968813, 2130969120, 2130969121,
            2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129,
            2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137,
            2130969138, 2130969139, 2130969140, 2130969141, 2130969142, 2130969143, 2130969144, 2130969145,
            2130969146, 2130969147, 2130969148, 2130969149, 2130969150, 2130969152, 2130969153, 2130969154,
            2130969155, 2130969156, 2130969157, 2130969158, 2130969159, 2130969160, 2130969161, 2130969163,
            2130969164, 2130969165, 2130969166, 2130969167, 2130969168, 2130969169, 2130969170, 2130969234,
            2130969239, 2130969297, 2130969301};
    /**
     * Nine elements. Here 16842948 is at position 1, not position 0 as in ATTRS_35 and ATTRS_60.
     */
    public static final int[] ATTRS_61 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968884, 2130968886, 2130969256, 2130969466};
    public static final int[] ATTRS_62 = {16842931, 16842996, 16842997, 16843137};
    public static final int[] ATTRS_63 = {2130969063, 2130969067};
    public static final int[] ATTRS_64 = {16843436, 16843437};
    public static final int[] ATTRS_65 = {2130968646, 2130968647, 2130968648, 2130968649};
    /**
     * Five elements, indexes 0 to 4, with no position constants.
     */
    public static final int[] ATTRS_66 = {2130969202, 2130969203, 2130969204, 2130969205, 2130969206};
    /**
     * A one-element set; ATTRS_67_0 below is its only valid index.
     */
    public static final int[] ATTRS_67 = {16843296};
    public static final int ATTRS_67_0 = 0;
    /**
     * Twenty-one elements. Constants cover positions 0 to 16, 19 and 20. Positions 17 and 18 hold
     * 2130969457 and 2130969460, the same pair that forms ATTRS_75.
     */
    public static final int[] ATTRS_68 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968653, 2130968654, 2130968840,
            2130968917, 2130969050, 2130969052, 2130969053, 2130969054, 2130969056, 2130969057, 2130969423,
            2130969457, 2130969460, 2130969520, 2130969521};
    public static final int ATTRS_68_0 = 0;
    public static final int ATTRS_68_1 = 1;
    public static final int ATTRS_68_2 = 2;
    public static final int ATTRS_68_3 = 3;
    public static final int ATTRS_68_4 = 4;
    public static final int ATTRS_68_5 = 5;
    public static final int ATTRS_68_6 = 6;
    public static final int ATTRS_68_7 = 7;
    public static final int ATTRS_68_8 = 8;
    public static final int ATTRS_68_9 = 9;
    public static final int ATTRS_68_10 = 10;
    public static final int ATTRS_68_11 = 11;
    public static final int ATTRS_68_12 = 12;
    public static final int ATTRS_68_13 = 13;
    public static final int ATTRS_68_14 = 14;
    public static final int ATTRS_68_15 = 15;
    public static final int ATTRS_68_16 = 16;
    /**
     * Jumps from 16 to 19 because the value is the index itself: ATTRS_68[ATTRS_68_19] reads
     * 2130969520.
     */
    public static final int ATTRS_68_19 = 19;
    public static final int ATTRS_68_20 = 20;
    public static final int[] ATTRS_69 = {2130968720, 2130969455, 2130969485};
    public static final int ATTRS_69_0 = 0;
    public static final int ATTRS_69_1 = 1;
    public static final int ATTRS_69_2 = 2;
    /**
     * Ten elements. Constants name positions 1 to 4 and 6 to 9. Position 0 (16843277) and position
     * 5 (2130969348) have none.
     */
    public static final int[] ATTRS_70 = {16843277, 2130968864, 2130968865, 2130968866, 2130968867, 2130969348, 2130969410, 2130969735,
            2130969736, 2130969737};
    public static final int ATTRS_70_1 = 1;
    public static final int ATTRS_70_2 = 2;
    public static final int ATTRS_70_3 = 3;
    public static final int ATTRS_70_4 = 4;
    public static final int ATTRS_70_6 = 6;
    public static final int ATTRS_70_7 = 7;
    public static final int ATTRS_70_8 = 8;
    public static final int ATTRS_70_9 = 9;
    /**
     * Ten elements, and constants ATTRS_71_0 to ATTRS_71_9 name every slot.
     */
    public static final int[] ATTRS_71 = {16843191, 16843192, 16843193, 16843194, 2130969076, 2130969085, 2130969086, 2130969093,
            2130969094, 2130969098};
    public static final int ATTRS_71_0 = 0;
    public static final int ATTRS_71_1 = 1;
    public static final int ATTRS_71_2 = 2;
    public static final int ATTRS_71_3 = 3;
    public static final int ATTRS_71_4 = 4;
    public static final int ATTRS_71_5 = 5;
    public static final int ATTRS_71_6 = 6;
    public static final int ATTRS_71_7 = 7;
    public static final int ATTRS_71_8 = 8;
    public static final int ATTRS_71_9 = 9;
    /**
     * Twelve elements, indexes 0 to 11, with no position constants.
     */
    public static final int[] ATTRS_72 = {16843237, 2130968713, 2130968722, 2130968724, 2130968725, 2130968726, 2130969423, 2130969457,
            2130969460, 2130969514, 2130969520, 2130969521};
    /**
     * Holds the same two values as ATTRS_74, with matching constants. They are still separate
     * arrays, so changing one's order leaves the other untouched.
     */
    public static final int[] ATTRS_73 = {2130968707, 2130969690};
    public static final int ATTRS_73_0 = 0;
    public static final int ATTRS_73_1 = 1;
    public static final int[] ATTRS_74 = {2130968707, 2130969690};
    public static final int ATTRS_74_0 = 0;
    public static final int ATTRS_74_1 = 1;
    /**
     * Two elements. This pair also appears, adjacent and in this order, inside ATTRS_26, ATTRS_45,
     * ATTRS_68, ATTRS_89 and ATTRS_118 at different positions.
     */
    public static final int[] ATTRS_75 = {2130969457, 2130969460};
    public static final int ATTRS_75_0 = 0;
    public static final int ATTRS_75_1 = 1;
    /**
     * Differs from ATTRS_77 only at position 0. Constants for positions 1 and 2 read the same
     * identifiers in both sets.
     */
    public static final int[] ATTRS_76 = {16843958, 16844159, 2130969182};
    public static final int ATTRS_76_0 = 0;
    public static final int ATTRS_76_1 = 1;
    public static final int ATTRS_76_2 = 2;
    public static final int[] ATTRS_77 = {16842804, 16844159, 2130969182};
    public static final int ATTRS_77_0 = 0;
    public static final int ATTRS_77_1 = 1;
    public static final int ATTRS_77_2 = 2;
    public static final int[] ATTRS_78 = {2130968769, 2130969102};
    /**
     * One element, with ATTRS_79_0 as its only valid index.
     */
    public static final int[] ATTRS_79 = {2130969344};
    public static final int ATTRS_79_0 = 0;
    public static final int[] ATTRS_80 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    /**
     * Twenty-three elements, indexes 0 to 22, with no position constants.
     */
    public static final int[] ATTRS_81 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
            16843235, 16843236, 16843237, 16843375, 2130968589, 2130968609, 2130968611, 2130968621, 2130968816,
            2130969056, 2130969057, 2130969350, 2130969463, 2130969646};
    /**
     * Nine elements, indexes 0 to 8, with no position constants.
     */
    public static final int[] ATTRS_82 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969402, 2130969522};
    public static final int[] ATTRS_83 = {2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307};
    public static final int[] ATTRS_84 = {2130968624, 2130968891, 2130969311, 2130969313, 2130969377, 2130969661};
    public static final int[] ATTRS_85 = {2130969352, 2130969355};
    public static final int[] ATTRS_86 = {2130968628, 2130968853, 2130969112, 2130969309, 2130969312, 2130969468};
    public static final int[] ATTRS_87 = {2130968869, 2130969113};
    public static final int[] ATTRS_88 = {2130969566, 2130969567, 2130969568};
    /**
     * Twenty-three elements. Constants cover positions 0 to 20. The last two slots, 21 and 22,
     * hold the ATTRS_75 pair and have no constant.
     */
    public static final int[] ATTRS_89 = {16842964, 16842973, 16843039, 2130968917, 2130969027, 2130969075, 2130969077, 2130969079,
            2130969080, 2130969081, 2130969082, 2130969085, 2130969086, 2130969087, 2130969088, 2130969089,
            2130969090, 2130969091, 2130969095, 2130969098, 2130969257, 2130969457, 2130969460};
    /**
     * ATTRS_89_20 equals 20, so the highest named read is ATTRS_89[20], which is 2130969257.
     */
    public static final int ATTRS_89_0 = 0;
    public static final int ATTRS_89_1 = 1;
    public static final int ATTRS_89_2 = 2;
    public static final int ATTRS_89_3 = 3;
    public static final int ATTRS_89_4 = 4;
    public static final int ATTRS_89_5 = 5;
    public static final int ATTRS_89_6 = 6;
    public static final int ATTRS_89_7 = 7;
    public static final int ATTRS_89_8 = 8;
    public static final int ATTRS_89_9 = 9;
    public static final int ATTRS_89_10 = 10;
    public static final int ATTRS_89_11 = 11;
    public static final int ATTRS_89_12 = 12;
    public static final int ATTRS_89_13 = 13;
    public static final int ATTRS_89_14 = 14;
    public static final int ATTRS_89_15 = 15;
    public static final int ATTRS_89_16 = 16;
    public static final int ATTRS_89_17 = 17;
    public static final int ATTRS_89_18 = 18;
    public static final int ATTRS_89_19 = 19;
    public static final int ATTRS_89_20 = 20;
    public static final int[] ATTRS_90 = {2130968766, 2130969565};
    /**
     * Twelve elements, indexes 0 to 11, with no position constants.
     */
    public static final int[] ATTRS_91 = {2130968888, 2130968889, 2130968890, 2130969181, 2130969230, 2130969238, 2130969317, 2130969347,
            2130969356, 2130969647, 2130969648, 2130969649};
    public static final int[] ATTRS_92 = {16843126, 16843465, 2130969359};
    public static final int[] ATTRS_93 = {2130969511};
    public static final int[] ATTRS_94 = {16842972, 16843551, 2130969151, 2130969312, 2130969698};
    public static final int[] ATTRS_95 = {2130969225};
    public static final int ATTRS_95_0 = 0;
    public static final int[] ATTRS_96 = {2130969299, 2130969693};
    public static final int[] ATTRS_97 = {2130969361, 2130969367};
    /**
     * Twelve elements, indexes 0 to 11, with no position constants.
     */
    public static final int[] ATTRS_98 = {16842948, 16842987, 16842993, 2130968977, 2130968978, 2130968979, 2130968980, 2130968981,
            2130969114, 2130969421, 2130969497, 2130969504};
    /**
     * One-element set named by ATTRS_99_0, the same shape as ATTRS_100 below.
     */
    public static final int[] ATTRS_99 = {2130969072};
    public static final int ATTRS_99_0 = 0;
    public static final int[] ATTRS_100 = {2130968671};
    public static final int ATTRS_100_0 = 0;
    /**
     * Seventeen elements, indexes 0 to 16, with no position constants.
     */
    public static final int[] ATTRS_101 = {16842970, 16843039, 16843296, 16843364, 2130968771, 2130968808, 2130968870, 2130969023,
            2130969058, 2130969111, 2130969406, 2130969407, 2130969449, 2130969450, 2130969523, 2130969531,
            2130969699};
    /**
     * Ten elements, each named by ATTRS_102_0 to ATTRS_102_9.
     */
    public static final int[] ATTRS_102 = {2130968835, 2130968836, 2130968837, 2130968838, 2130968839, 2130968841, 2130968842, 2130968843,
            2130968844, 2130968845};
    public static final int ATTRS_102_0 = 0;
    public static final int ATTRS_102_1 = 1;
    public static final int ATTRS_102_2 = 2;
    public static final int ATTRS_102_3 = 3;
    public static final int ATTRS_102_4 = 4;
    public static final int ATTRS_102_5 = 5;
    public static final int ATTRS_102_6 = 6;
    public static final int ATTRS_102_7 = 7;
    public static final int ATTRS_102_8 = 8;
    public static final int ATTRS_102_9 = 9;
    /**
     * Eleven elements. Positions 0 to 6 hold seven identifiers, while ATTRS_25 lists only five of
     * them, so the two sets cannot share index constants.
     */
    public static final int[] ATTRS_103 = {2130968823, 2130968824, 2130968825, 2130968826, 2130968827, 2130968828, 2130968829, 2130969457,
            2130969460, 2130969520, 2130969521};
    /**
     * Twenty-two elements, indexes 0 to 21, with no position constants.
     */
    public static final int[] ATTRS_104 = {16842766, 16842788, 16843078, 16843486, 16843487, 2130969024, 2130969025, 2130969105, 2130969107,
            2130969608, 2130969609, 2130969610, 2130969611, 2130969612, 2130969616, 2130969617, 2130969618,
            2130969622, 2130969652, 2130969653, 2130969654, 2130969656};
    public static final int[] ATTRS_105 = {2130969494, 2130969495, 2130969496};
    /**
     * Eight elements, with every position 0 to 7 named. Position 6 holds 2130968917.
     */
    public static final int[] ATTRS_106 = {16843039, 2130968610, 2130968625, 2130968650, 2130968653, 2130968654, 2130968917, 2130969231};
    public static final int ATTRS_106_0 = 0;
    public static final int ATTRS_106_1 = 1;
    public static final int ATTRS_106_2 = 2;
    public static final int ATTRS_106_3 = 3;
    public static final int ATTRS_106_4 = 4;
    public static final int ATTRS_106_5 = 5;
    public static final int ATTRS_106_6 = 6;
    public static final int ATTRS_106_7 = 7;
    public static final int[] ATTRS_107 = {16842930, 16843126, 16843131, 16843362, 2130969397};
    public static final int[] ATTRS_108 = {16842960, 2130968814};
    /**
     * Same contents as ATTRS_8, as a separate array; see ATTRS_8 for what that means for
     * comparison and writes.
     */
    public static final int[] ATTRS_109 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] ATTRS_110 = {16843161};
    public static final int[] ATTRS_111 = {2130968871};
    /**
     * Fourteen elements, indexes 0 to 13, with no position constants.
     */
    public static final int[] ATTRS_112 = {16843044, 16843045, 16843074, 2130969469, 2130969501, 2130969534, 2130969535, 2130969537,
            2130969613, 2130969614, 2130969615, 2130969651, 2130969658, 2130969659};
    public static final int[] ATTRS_113 = {2130969690};
    /**
     * Three elements, and ATTRS_114_0 to ATTRS_114_2 cover each one.
     */
    public static final int[] ATTRS_114 = {16842754, 16842994, 16843087};
    public static final int ATTRS_114_0 = 0;
    public static final int ATTRS_114_1 = 1;
    public static final int ATTRS_114_2 = 2;
    /**
     * Twenty-six elements, with every position 0 to 25 named by the constants that follow.
     */
    public static final int[] ATTRS_115 = {2130969538, 2130969539, 2130969540, 2130969541, 2130969542, 2130969543, 2130969544, 2130969545,
            2130969546, 2130969547, 2130969548, 2130969549, 2130969550, 2130969551, 2130969552, 2130969553,
            2130969554, 2130969555, 2130969556, 2130969557, 2130969558, 2130969559, 2130969560, 2130969562,
            2130969563, 2130969564};
    public static final int ATTRS_115_0 = 0;
    public static final int ATTRS_115_1 = 1;
    public static final int ATTRS_115_2 = 2;
    public static final int ATTRS_115_3 = 3;
    public static final int ATTRS_115_4 = 4;
    public static final int ATTRS_115_5 = 5;
    public static final int ATTRS_115_6 = 6;
    public static final int ATTRS_115_7 = 7;
    public static final int ATTRS_115_8 = 8;
    public static final int ATTRS_115_9 = 9;
    public static final int ATTRS_115_10 = 10;
    public static final int ATTRS_115_11 = 11;
    public static final int ATTRS_115_12 = 12;
    public static final int ATTRS_115_13 = 13;
    public static final int ATTRS_115_14 = 14;
    public static final int ATTRS_115_15 = 15;
    public static final int ATTRS_115_16 = 16;
    public static final int ATTRS_115_17 = 17;
    public static final int ATTRS_115_18 = 18;
    public static final int ATTRS_115_19 = 19;
    public static final int ATTRS_115_20 = 20;
    public static final int ATTRS_115_21 = 21;
    public static final int ATTRS_115_22 = 22;
    public static final int ATTRS_115_23 = 23;
    public static final int ATTRS_115_24 = 24;
    public static final int ATTRS_115_25 = 25;
    /**
     * Sixteen elements. Constants name positions 0 to 10, 12 and 14. Positions 11, 13 and 15 have
     * none.
     */
    public static final int[] ATTRS_116 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130969008, 2130969017, 2130969570, 2130969599};
    public static final int ATTRS_116_0 = 0;
    public static final int ATTRS_116_1 = 1;
    public static final int ATTRS_116_2 = 2;
    public static final int ATTRS_116_3 = 3;
    public static final int ATTRS_116_4 = 4;
    public static final int ATTRS_116_5 = 5;
    public static final int ATTRS_116_6 = 6;
    public static final int ATTRS_116_7 = 7;
    public static final int ATTRS_116_8 = 8;
    public static final int ATTRS_116_9 = 9;
    public static final int ATTRS_116_10 = 10;
    /**
     * Worked example: ATTRS_116[ATTRS_116_12] reads 2130969008, and ATTRS_116_14 reads 2130969570.
     */
    public static final int ATTRS_116_12 = 12;
    public static final int ATTRS_116_14 = 14;
    public static final int[] ATTRS_117 = {2130969597};
    public static final int ATTRS_117_0 = 0;
    /**
     * Sixty-three elements, indexes 0 to 62. Constants cover 0 to 52 and 55 to 62. Positions 53
     * and 54 hold the ATTRS_75 pair and have none.
     */
    public static final int[] ATTRS_118 = {16842766, 16842906, 16843088, 2130968682, 2130968683, 2130968684, 2130968685, 2130968686,
            2130968687, 2130968688, 2130968689, 2130968690, 2130968691, 2130968692, 2130968846, 2130968847,
            2130968848, 2130968849, 2130968850, 2130968851, 2130968920, 2130968921, 2130968922, 2130968923,
            2130968924, 2130968925, 2130968931, 2130968932, 2130968933, 2130968934, 2130968935, 2130968936,
            2130968937, 2130968940, 2130969029, 2130969030, 2130969031, 2130969032, 2130969040, 2130969042,
            2130969043, 2130969044, 2130969372, 2130969373, 2130969374, 2130969375, 2130969376, 2130969388,
            2130969389, 2130969390, 2130969399, 2130969400, 2130969401, 2130969457, 2130969460, 2130969506,
            2130969507, 2130969508, 2130969509, 2130969510, 2130969528, 2130969529, 2130969530};
    public static final int ATTRS_118_0 = 0;
    public static final int ATTRS_118_1 = 1;
    public static final int ATTRS_118_2 = 2;
    public static final int ATTRS_118_3 = 3;
    public static final int ATTRS_118_4 = 4;
    public static final int ATTRS_118_5 = 5;
    public static final int ATTRS_118_6 = 6;
    public static final int ATTRS_118_7 = 7;
    public static final int ATTRS_118_8 = 8;
    public static final int ATTRS_118_9 = 9;
    public static final int ATTRS_118_10 = 10;
    public static final int ATTRS_118_11 = 11;
    public static final int ATTRS_118_12 = 12;
    public static final int ATTRS_118_13 = 13;
    public static final int ATTRS_118_14 = 14;
    public static final int ATTRS_118_15 = 15;
    public static final int ATTRS_118_16 = 16;
    public static final int ATTRS_118_17 = 17;
    public static final int ATTRS_118_18 = 18;
    public static final int ATTRS_118_19 = 19;
    public static final int ATTRS_118_20 = 20;
    public static final int ATTRS_118_21 = 21;
    public static final int ATTRS_118_22 = 22;
    public static final int ATTRS_118_23 = 23;
    public static final int ATTRS_118_24 = 24;
    public static final int ATTRS_118_25 = 25;
    public static final int ATTRS_118_26 = 26;
    public static final int ATTRS_118_27 = 27;
    public static final int ATTRS_118_28 = 28;
    public static final int ATTRS_118_29 = 29;
    public static final int ATTRS_118_30 = 30;
    public static final int ATTRS_118_31 = 31;
    public static final int ATTRS_118_32 = 32;
    public static final int ATTRS_118_33 = 33;
    public static final int ATTRS_118_34 = 34;
    public static final int ATTRS_118_35 = 35;
    public static final int ATTRS_118_36 = 36;
    public static final int ATTRS_118_37 = 37;
    public static final int ATTRS_118_38 = 38;
    public static final int ATTRS_118_39 = 39;
    public static final int ATTRS_118_40 = 40;
    public static final int ATTRS_118_41 = 41;
    public static final int ATTRS_118_42 = 42;
    public static final int ATTRS_118_43 = 43;
    public static final int ATTRS_118_44 = 44;
    public static final int ATTRS_118_45 = 45;
    public static final int ATTRS_118_46 = 46;
    public static final int ATTRS_118_47 = 47;
    public static final int ATTRS_118_48 = 48;
    public static final int ATTRS_118_49 = 49;
    public static final int ATTRS_118_50 = 50;
    public static final int ATTRS_118_51 = 51;
    public static final int ATTRS_118_52 = 52;
    /**
     * Jumps from 52 to 55 because each constant is its own position. ATTRS_118[ATTRS_118_55] reads
     * 2130969506.
     */
    public static final int ATTRS_118_55 = 55;
    public static final int ATTRS_118_56 = 56;
    public static final int ATTRS_118_57 = 57;
    public static final int ATTRS_118_58 = 58;
    public static final int ATTRS_118_59 = 59;
    public static final int ATTRS_118_60 = 60;
    public static final int ATTRS_118_61 = 61;
    public static final int ATTRS_118_62 = 62;
    /**
     * Three elements, all named; position 0 holds the same identifier that opens ATTRS_16 and
     * ATTRS_17.
     */
    public static final int[] ATTRS_119 = {16842804, 2130968926, 2130968927};
    public static final int ATTRS_119_0 = 0;
    public static final int ATTRS_119_1 = 1;
    public static final int ATTRS_119_2 = 2;
    /**
     * Thirty elements, indexes 0 to 29, with no position constants.
     */
    public static final int[] ATTRS_120 = {16842927, 16843072, 2130968701, 2130968779, 2130968780, 2130968817, 2130968818, 2130968819,
            2130968820, 2130968821, 2130968822, 2130969200, 2130969201, 2130969232, 2130969257, 2130969342,
            2130969343, 2130969397, 2130969524, 2130969525, 2130969526, 2130969628, 2130969631, 2130969632,
            2130969633, 2130969634, 2130969635, 2130969636, 2130969637, 2130969638};
    public static final int[] ATTRS_121 = {16842804, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968653};
    /**
     * Eleven elements, matching positions 1 to 11 of ATTRS_55.
     */
    public static final int[] ATTRS_122 = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
            16843770, 16843840};
    public static final int[] ATTRS_123 = {16842960, 2130968641, 2130968810, 2130968811, 2130968913, 2130969113, 2130969310, 2130969377,
            2130969505, 2130969660, 2130969662};
    public static final int[] ATTRS_124 = {2130968814, 2130969415, 2130969416, 2130969417, 2130969418};
    public static final int[] ATTRS_125 = {16842752, 16842970, 2130969363, 2130969366, 2130969605};
    public static final int[] ATTRS_126 = {16842964, 2130968653, 2130968654};
    public static final int[] ATTRS_127 = {16842948};
    /**
     * Three elements, indexes 0 to 2, with no position constants.
     */
    public static final int[] ATTRS_128 = {16842960, 16842994, 16842995};
}

/*
 * Publishes forty-four fixed arrays of integer identifiers together with named int positions into
 * them, all assigned once by the static initializer when the class is first used. An index field
 * pairs with the array whose ordinal word it shares, and its value always equals the number that
 * ends its name, so indexFortyFirst10 is 10 and selects styleableIdsFortyFirst[10]. Only half of
 * the arrays have any index fields, and within those some positions have no name. The class is
 * abstract and has no methods, so it is only ever read through its static fields.
 */
package app.res;

// Attribute sets and, after each set, the positions of single attributes within that set.
public abstract class StyleableIds
{
  /**
   * Each index field is a blank final set in the static block rather than at its declaration, so
   * it is not a compile-time constant: other classes read it at run time, and the first such read
   * runs the initializer.
   */
  public static final int indexFifth4;
  /**
   * Index fields of different sets are declared in mixed order rather than set by set; grouping or
   * reordering them changes nothing, since none depends on another.
   */
  public static final int indexFortyFirst10;
  public static final int indexFifth5;
  /**
   * Set thirty-two has three entries; positions 0 and 2 are named here, and position 1, holding
   * 16843465, has no field.
   */
  public static final int indexThirtySecond0;
  public static final int indexFortyFirst11;
  public static final int indexThirtySecond2;
  public static final int indexFortyFirst12;
  /**
   * Set twenty-six has a field for every one of its nine positions, 0 through 8, so an entry
   * inserted anywhere but the end shifts some of them out of step.
   */
  public static final int indexTwentySixth0;
  public static final int indexFortyFirst13;
  public static final int indexTwentySixth1;
  public static final int indexFortyFirst14;
  public static final int indexTwentySixth2;
  /**
   * Set thirty-four has exactly two entries, and both positions, 0 and 1, are named.
   */
  public static final int indexThirtyFourth0;
  public static final int indexFortyFirst15;
  public static final int indexTwentySixth3;
  public static final int indexThirtyFourth1;
  public static final int indexFortyFirst16;
  public static final int indexTwentySixth4;
  public static final int indexFortyFirst17;
  /**
   * Set eleven has four entries but fields only for 1, 2 and 3; its first entry, 16843033, has no
   * named position.
   */
  public static final int indexEleventh1;
  public static final int indexTwentySixth5;
  /**
   * The set thirty-five fields run unbroken from 0 to 16, matching its seventeen entries, so 16 is
   * the largest valid value among them.
   */
  public static final int indexThirtyFifth0;
  public static final int indexFortyFirst18;
  public static final int indexEleventh2;
  public static final int indexTwentySixth6;
  public static final int indexThirtyFifth1;
  public static final int indexFortyFirst19;
  public static final int indexEleventh3;
  public static final int indexTwentySixth7;
  public static final int indexThirtyFifth2;
  public static final int indexFortyFirst20;
  public static final int indexTwentySixth8;
  public static final int indexThirtyFifth3;
  public static final int indexFortyFirst21;
  public static final int indexThirtyFifth4;
  public static final int indexFortyFirst22;
  /**
   * Set thirteen's fields cover 0 to 6, all seven of its entries.
   */
  public static final int indexThirteenth0;
  public static final int indexThirtyFifth5;
  public static final int indexFortyFirst23;
  public static final int indexThirteenth1;
  /**
   * Both entries of the two-element set twenty-eight are named, 0 and 1.
   */
  public static final int indexTwentyEighth0;
  public static final int indexThirtyFifth6;
  public static final int indexFortyFirst24;
  public static final int indexThirteenth2;
  public static final int indexTwentyEighth1;
  public static final int indexThirtyFifth7;
  public static final int indexFortyFirst25;
  public static final int indexThirteenth3;
  public static final int indexThirtyFifth8;
  public static final int indexFortyFirst26;
  public static final int indexThirteenth4;
  /**
   * Fields 0 to 5 span the whole six-entry set twenty-nine; its position 1 holds 16842960, the
   * same value that sits at position 2 of set thirty.
   */
  public static final int indexTwentyNinth0;
  public static final int indexThirtyFifth9;
  public static final int indexFortyFirst27;
  public static final int indexThirteenth5;
  public static final int indexTwentyNinth1;
  public static final int indexThirtyFifth10;
  public static final int indexFortyFirst28;
  public static final int indexThirteenth6;
  public static final int indexTwentyNinth2;
  public static final int indexThirtyFifth11;
  public static final int indexFortyFirst29;
  public static final int indexTwentyNinth3;
  public static final int indexThirtyFifth12;
  /**
   * Set fourteen's fields start at 1 and run to 14, then skip to 17 and 18, so of its twenty-one
   * entries positions 0, 15, 16, 19 and 20 have no name.
   */
  public static final int indexFourteenth1;
  public static final int indexTwentyNinth4;
  public static final int indexThirtyFifth13;
  public static final int indexFourteenth2;
  public static final int indexTwentyNinth5;
  public static final int indexThirtyFifth14;
  /**
   * Fields 0 to 2 name all three entries of set forty-three.
   */
  public static final int indexFortyThird0;
  public static final int indexFourteenth3;
  public static final int indexThirtyFifth15;
  public static final int indexFortyThird1;
  public static final int indexFourteenth4;
  /**
   * Set thirty's fields run without a gap from 0 to 22, one per entry of its twenty-three-element
   * array.
   */
  public static final int indexThirtieth0;
  public static final int indexThirtyFifth16;
  public static final int indexFortyThird2;
  public static final int indexFourteenth5;
  public static final int indexThirtieth1;
  public static final int indexFourteenth6;
  public static final int indexThirtieth2;
  /**
   * All three entries of set forty-four are named, 0 to 2.
   */
  public static final int indexFortyFourth0;
  /**
   * Set one has twenty-nine entries but only sixteen fields: 0 to 3, 7, 9, 10, 13, 15, 17, 20, 22
   * and 25 to 28. For example indexFirst22 is 22 and selects 2130903700.
   */
  public static final int indexFirst0;
  public static final int indexFourteenth7;
  public static final int indexThirtieth3;
  public static final int indexFortyFourth1;
  public static final int indexFirst1;
  public static final int indexFourteenth8;
  public static final int indexThirtieth4;
  public static final int indexFortyFourth2;
  public static final int indexFirst2;
  public static final int indexFourteenth9;
  public static final int indexThirtieth5;
  public static final int indexFirst3;
  public static final int indexFourteenth10;
  public static final int indexThirtieth6;
  /**
   * Set forty's fields cover 0 to 5 and 10 to 15, leaving positions 6 to 9, the values 16843105 to
   * 16843108, unnamed.
   */
  public static final int indexFortieth0;
  public static final int indexFirst7;
  public static final int indexFourteenth11;
  public static final int indexThirtieth7;
  public static final int indexFortieth1;
  public static final int indexFirst9;
  public static final int indexFourteenth12;
  public static final int indexThirtieth8;
  public static final int indexFortieth2;
  public static final int indexFirst10;
  public static final int indexFourteenth13;
  public static final int indexThirtieth9;
  public static final int indexFortieth3;
  public static final int indexFirst13;
  public static final int indexFourteenth14;
  public static final int indexThirtieth10;
  public static final int indexFortieth4;
  public static final int indexFirst15;
  public static final int indexFourteenth17;
  public static final int indexThirtieth11;
  public static final int indexFortieth5;
  public static final int indexFirst17;
  public static final int indexFourteenth18;
  public static final int indexThirtieth12;
  public static final int indexFortieth10;
  public static final int indexFirst20;
  public static final int indexThirtieth13;
  public static final int indexFortieth11;
  public static final int indexFirst22;
  /**
   * The only field for the 127-entry set fifteen; counting back from its last entry, 2130903942 at
   * 126, position 117 selects 2130903933.
   */
  public static final int indexFifteenth117;
  public static final int indexThirtieth14;
  public static final int indexFortieth12;
  public static final int indexFirst25;
  public static final int indexThirtieth15;
  public static final int indexFortieth13;
  public static final int indexFirst26;
  /**
   * Set sixteen has a single entry, so 0 is its only valid position.
   */
  public static final int indexSixteenth0;
  public static final int indexThirtieth16;
  public static final int indexFortieth14;
  public static final int indexFirst27;
  public static final int indexThirtieth17;
  public static final int indexFortieth15;
  public static final int indexFirst28;
  public static final int indexThirtieth18;
  /**
   * Fields 0 to 3 name every entry of the four-element set eighteen.
   */
  public static final int indexEighteenth0;
  public static final int indexThirtieth19;
  /**
   * Set forty-one's fields cover 0 and 2 to 29, twenty-nine of its thirty entries; position 1,
   * holding 16843072, is the one left without a field.
   */
  public static final int indexFortyFirst0;
  /**
   * Sets two and three each hold one entry, so their fields are both 0.
   */
  public static final int indexSecond0;
  public static final int indexEighteenth1;
  public static final int indexThirtieth20;
  public static final int indexFortyFirst2;
  public static final int indexEighteenth2;
  public static final int indexThirtieth21;
  public static final int indexFortyFirst3;
  public static final int indexThird0;
  public static final int indexEighteenth3;
  public static final int indexThirtieth22;
  public static final int indexFortyFirst4;
  public static final int indexFortyFirst5;
  /**
   * Set thirty-one has nine entries, valid positions 0 to 8, and fields only for 1, 5, 7 and 8;
   * positions 0, 2, 3, 4 and 6 have no name.
   */
  public static final int indexThirtyFirst1;
  public static final int indexFortyFirst6;
  /**
   * Set five names 0 and 2 to 5 of its six entries; its position 1 holds 2130903107, which also
   * sits at position 1 of set one.
   */
  public static final int indexFifth0;
  public static final int indexThirtyFirst5;
  public static final int indexFortyFirst7;
  public static final int indexFifth2;
  public static final int indexThirtyFirst7;
  public static final int indexFortyFirst8;
  public static final int indexFifth3;
  public static final int indexThirtyFirst8;
  public static final int indexFortyFirst9;
  /**
   * The array references are blank finals as well, fixed once the initializer runs. In every array
   * the values are in strictly ascending order with no repeats, so each eight-digit value comes
   * before each ten-digit one.
   */
  public static final int[] styleableIdsFirst;
  public static final int[] styleableIdsSecond;
  public static final int[] styleableIdsThird;
  public static final int[] styleableIdsFourth;
  public static final int[] styleableIdsFifth;
  public static final int[] styleableIdsSixth;
  public static final int[] styleableIdsSeventh;
  public static final int[] styleableIdsEighth;
  public static final int[] styleableIdsNinth;
  public static final int[] styleableIdsTenth;
  public static final int[] styleableIdsEleventh;
  public static final int[] styleableIdsTwelfth;
  public static final int[] styleableIdsThirteenth;
  public static final int[] styleableIdsFourteenth;
  public static final int[] styleableIdsFifteenth;
  public static final int[] styleableIdsSixteenth;
  public static final int[] styleableIdsSeventeenth;
  public static final int[] styleableIdsEighteenth;
  public static final int[] styleableIdsNineteenth;
  public static final int[] styleableIdsTwentieth;
  public static final int[] styleableIdsTwentyFirst;
  public static final int[] styleableIdsTwentySecond;
  public static final int[] styleableIdsTwentyThird;
  public static final int[] styleableIdsTwentyFourth;
  public static final int[] styleableIdsTwentyFifth;
  public static final int[] styleableIdsTwentySixth;
  public static final int[] styleableIdsTwentySeventh;
  public static final int[] styleableIdsTwentyEighth;
  public static final int[] styleableIdsTwentyNinth;
  public static final int[] styleableIdsThirtieth;
  public static final int[] styleableIdsThirtyFirst;
  public static final int[] styleableIdsThirtySecond;
  public static final int[] styleableIdsThirtyThird;
  public static final int[] styleableIdsThirtyFourth;
  public static final int[] styleableIdsThirtyFifth;
  public static final int[] styleableIdsThirtySixth;
  public static final int[] styleableIdsThirtySeventh;
  public static final int[] styleableIdsThirtyEighth;
  public static final int[] styleableIdsThirtyNinth;
  public static final int[] styleableIdsFortieth;
  public static final int[] styleableIdsFortyFirst;
  public static final int[] styleableIdsFortySecond;
  public static final int[] styleableIdsFortyThird;
  public static final int[] styleableIdsFortyFourth;

  static {
    indexFifth4          = 4;
    indexFortyFirst10    = 10;
    indexFifth5          = 5;
    indexThirtySecond0   = 0;
    indexFortyFirst11    = 11;
    indexThirtySecond2   = 2;
    indexFortyFirst12    = 12;
    indexTwentySixth0    = 0;
    indexFortyFirst13    = 13;
    indexTwentySixth1    = 1;
    indexFortyFirst14    = 14;
    indexTwentySixth2    = 2;
    indexThirtyFourth0   = 0;
    indexFortyFirst15    = 15;
    indexTwentySixth3    = 3;
    indexThirtyFourth1   = 1;
    indexFortyFirst16    = 16;
    indexTwentySixth4    = 4;
    indexFortyFirst17    = 17;
    indexEleventh1       = 1;
    indexTwentySixth5    = 5;
    indexThirtyFifth0    = 0;
    indexFortyFirst18    = 18;
    indexEleventh2       = 2;
    indexTwentySixth6    = 6;
    indexThirtyFifth1    = 1;
    indexFortyFirst19    = 19;
    indexEleventh3       = 3;
    indexTwentySixth7    = 7;
    indexThirtyFifth2    = 2;
    indexFortyFirst20    = 20;
    indexTwentySixth8    = 8;
    indexThirtyFifth3    = 3;
    indexFortyFirst21    = 21;
    indexThirtyFifth4    = 4;
    indexFortyFirst22    = 22;
    indexThirteenth0     = 0;
    indexThirtyFifth5    = 5;
    indexFortyFirst23    = 23;
    indexThirteenth1     = 1;
    indexTwentyEighth0   = 0;
    indexThirtyFifth6    = 6;
    indexFortyFirst24    = 24;
    indexThirteenth2     = 2;
    indexTwentyEighth1   = 1;
    indexThirtyFifth7    = 7;
    indexFortyFirst25    = 25;
    indexThirteenth3     = 3;
    indexThirtyFifth8    = 8;
    indexFortyFirst26    = 26;
    indexThirteenth4     = 4;
    indexTwentyNinth0    = 0;
    indexThirtyFifth9    = 9;
    indexFortyFirst27    = 27;
    indexThirteenth5     = 5;
    indexTwentyNinth1    = 1;
    indexThirtyFifth10   = 10;
    indexFortyFirst28    = 28;
    indexThirteenth6     = 6;
    indexTwentyNinth2    = 2;
    indexThirtyFifth11   = 11;
    indexFortyFirst29    = 29;
    indexTwentyNinth3    = 3;
    indexThirtyFifth12   = 12;
    indexFourteenth1     = 1;
    indexTwentyNinth4    = 4;
    indexThirtyFifth13   = 13;
    indexFourteenth2     = 2;
    indexTwentyNinth5    = 5;
    indexThirtyFifth14   = 14;
    indexFortyThird0     = 0;
    indexFourteenth3     = 3;
    indexThirtyFifth15   = 15;
    indexFortyThird1     = 1;
    indexFourteenth4     = 4;
    indexThirtieth0      = 0;
    indexThirtyFifth16   = 16;
    indexFortyThird2     = 2;
    indexFourteenth5     = 5;
    indexThirtieth1      = 1;
    indexFourteenth6     = 6;
    indexThirtieth2      = 2;
    indexFortyFourth0    = 0;
    indexFirst0          = 0;
    indexFourteenth7     = 7;
    indexThirtieth3      = 3;
    indexFortyFourth1    = 1;
    indexFirst1          = 1;
    indexFourteenth8     = 8;
    indexThirtieth4      = 4;
    indexFortyFourth2    = 2;
    indexFirst2          = 2;
    indexFourteenth9     = 9;
    indexThirtieth5      = 5;
    indexFirst3          = 3;
    indexFourteenth10    = 10;
    indexThirtieth6      = 6;
    indexFortieth0       = 0;
    indexFirst7          = 7;
    indexFourteenth11    = 11;
    indexThirtieth7      = 7;
    indexFortieth1       = 1;
    indexFirst9          = 9;
    indexFourteenth12    = 12;
    indexThirtieth8      = 8;
    indexFortieth2       = 2;
    indexFirst10         = 10;
    indexFourteenth13    = 13;
    indexThirtieth9      = 9;
    indexFortieth3       = 3;
    indexFirst13         = 13;
    indexFourteenth14    = 14;
    indexThirtieth10     = 10;
    indexFortieth4       = 4;
    indexFirst15         = 15;
    indexFourteenth17    = 17;
    indexThirtieth11     = 11;
    indexFortieth5       = 5;
    indexFirst17         = 17;
    indexFourteenth18    = 18;
    indexThirtieth12     = 12;
    indexFortieth10      = 10;
    indexFirst20         = 20;
    indexThirtieth13     = 13;
    indexFortieth11      = 11;
    indexFirst22         = 22;
    indexFifteenth117    = 117;
    indexThirtieth14     = 14;
    indexFortieth12      = 12;
    indexFirst25         = 25;
    indexThirtieth15     = 15;
    indexFortieth13      = 13;
    indexFirst26         = 26;
    indexSixteenth0      = 0;
    indexThirtieth16     = 16;
    indexFortieth14      = 14;
    indexFirst27         = 27;
    indexThirtieth17     = 17;
    indexFortieth15      = 15;
    indexFirst28         = 28;
    indexThirtieth18     = 18;
    indexEighteenth0     = 0;
    indexThirtieth19     = 19;
    indexFortyFirst0     = 0;
    indexSecond0         = 0;
    indexEighteenth1     = 1;
    indexThirtieth20     = 20;
    indexFortyFirst2     = 2;
    indexEighteenth2     = 2;
    indexThirtieth21     = 21;
    indexFortyFirst3     = 3;
    indexThird0          = 0;
    indexEighteenth3     = 3;
    indexThirtieth22     = 22;
    indexFortyFirst4     = 4;
    indexFortyFirst5     = 5;
    indexThirtyFirst1    = 1;
    indexFortyFirst6     = 6;
    indexFifth0          = 0;
    indexThirtyFirst5    = 5;
    indexFortyFirst7     = 7;
    indexFifth2          = 2;
    indexThirtyFirst7    = 7;
    indexFortyFirst8     = 8;
    indexFifth3          = 3;
    indexThirtyFirst8    = 8;
    indexFortyFirst9     = 9;
    // Set one shares ten values with set forty-one, but at other positions: 2130903251 is at 3
    // here and at 5 there, so an index is valid only for the array it is paired with.
    styleableIdsFirst = new int[] {2130903100, 2130903107, 2130903108, 2130903251,
                               2130903252, 2130903253, 2130903254, 2130903255,
                               2130903256, 2130903294, 2130903310, 2130903311,
                               2130903335, 2130903422, 2130903429, 2130903435,
                               2130903436, 2130903439, 2130903450, 2130903468,
                               2130903577, 2130903655, 2130903700, 2130903707,
                               2130903708, 2130903785, 2130903789, 2130903879,
                               2130903891};
    // A one-entry set; the same value, 16842931, is also the first entry of set twenty-seven.
    styleableIdsSecond = new int[] {16842931};
    styleableIdsThird = new int[] {16843071};
    // Set four is empty, with length zero and no index field; reading any position from it throws
    // ArrayIndexOutOfBoundsException.
    styleableIdsFourth = new int[] {};
    // Every value in set five except 2130903213 also appears in set one, e.g. 2130903891 is
    // position 5 here and position 28 there.
    styleableIdsFifth = new int[] {2130903100, 2130903107, 2130903213, 2130903422,
                               2130903789, 2130903891};
    // Sets six through ten have no index fields declared in this class.
    styleableIdsSixth = new int[] {2130903355, 2130903456};
    styleableIdsSeventh = new int[] {16842994, 2130903154, 2130903155, 2130903566,
                                    2130903567, 2130903651, 2130903749, 2130903751};
    // Holds exactly the same six values, in the same order, as set thirty-seven.
    styleableIdsEighth = new int[] {16843036, 16843156, 16843157, 16843158, 16843532,
                                    16843533};
    // 16843161, the last value here, is also the first of set ten and the only one of set
    // thirty-eight.
    styleableIdsNinth = new int[] {16842960,16843161};
    styleableIdsTenth = new int[] {16843161, 16843849, 16843850, 16843851};
    styleableIdsEleventh = new int[] {16843033, 2130903764, 2130903877, 2130903878};
    styleableIdsTwelfth = new int[] {16843074, 2130903873, 2130903874, 2130903875};
    // Starts with 16842804, the same value that opens set fourteen; here all seven positions have
    // fields.
    styleableIdsThirteenth = new int[] {16842804, 16843117, 16843118, 16843119, 16843120,
                                    16843666, 16843667};
    // Its last four values, 2130903402, 2130903411, 2130903829 and 2130903857, sit at positions
    // 15, 16, 19 and 20 here, which have no fields, and at 12 to 15 of set forty, which do.
    styleableIdsFourteenth = new int[] {
        16842804,
        2130903094,
        2130903095,
        2130903096,
        2130903097,
        2130903098,
        2130903319,
        2130903320,
        2130903321,
        2130903322,
        2130903324,
        2130903325,
        2130903326,
        2130903327,
        2130903380,
        2130903402,
        2130903411,
        2130903490,
        2130903559,
        2130903829,
        2130903857};
    // The largest set: two eight-digit values, then 125 ten-digit ones, 127 in all, so valid
    // positions are 0 to 126.
    styleableIdsFifteenth = new int[] {
        16842839,
        16842926,
        2130903040,
        2130903041,
        2130903042,
        2130903043,
        2130903044,
        2130903045,
        2130903046,
        2130903047,
        2130903048,
        2130903049,
        2130903050,
        2130903051,
        2130903052,
        2130903054,
        2130903055,
        2130903056,
        2130903057,
        2130903058,
        2130903059,
        2130903060,
        2130903061,
        2130903062,
        2130903063,
        2130903064,
        2130903065,
        2130903066,
        2130903067,
        2130903068,
        2130903069,
        2130903070,
        2130903071,
        2130903072,
        2130903076,
        2130903077,
        2130903078,
        2130903079,
        2130903080,
        2130903093,
        2130903130,
        2130903147,
        2130903148,
        2130903149,
        2130903150,
        2130903151,
        2130903156,
        2130903157,
        2130903169,
        2130903178,
        2130903221,
        2130903222,
        2130903223,
        2130903224,
        2130903225,
        2130903226,
        2130903227,
        2130903234,
        2130903235,
        2130903241,
        2130903266,
        2130903307,
        2130903308,
        2130903309,
        2130903312,
        2130903314,
        2130903329,
        2130903330,
        2130903332,
        2130903333,
        2130903334,
        2130903435,
        2130903448,
        2130903562,
        2130903563,
        2130903564,
        2130903565,
        2130903568,
        2130903569,
        2130903570,
        2130903571,
        2130903572,
        2130903573,
        2130903574,
        2130903575,
        2130903576,
        2130903678,
        2130903679,
        2130903680,
        2130903699,
        2130903701,
        2130903711,
        2130903713,
        2130903714,
        2130903715,
        2130903731,
        2130903732,
        2130903733,
        2130903734,
        2130903761,
        2130903762,
        2130903796,
        2130903840,
        2130903842,
        2130903843,
        2130903844,
        2130903846,
        2130903847,
        2130903848,
        2130903849,
        2130903852,
        2130903853,
        2130903893,
        2130903894,
        2130903895,
        2130903896,
        2130903924,
        2130903933,
        2130903934,
        2130903935,
        2130903936,
        2130903937,
        2130903938,
        2130903939,
        2130903940,
        2130903941,
        2130903942};
    // One entry, reached through indexSixteenth0.
    styleableIdsSixteenth = new int[] {2130903081};
    // 16843173 also opens set twenty-five; neither set has index fields.
    styleableIdsSeventeenth = new int[] {16843173, 16843551, 2130903082};
    styleableIdsEighteenth = new int[] {16843015, 2130903152, 2130903158, 2130903159};
    // Sets nineteen to twenty-one have no index fields in this class.
    styleableIdsNineteenth = new int[] {2130903090, 2130903091, 2130903114, 2130903220,
                                2130903323, 2130903416, 2130903760, 2130903861};
    styleableIdsTwentieth = new int[] {2130903403, 2130903404, 2130903405, 2130903406,
                                2130903407, 2130903408, 2130903409};
    // 2130903411, at position 7 here, also appears in sets fourteen and forty at different
    // positions.
    styleableIdsTwentyFirst = new int[] {16844082, 16844083, 16844095, 16844143, 16844144,
                                2130903401, 2130903410, 2130903411, 2130903412,
                                2130903919};
    // Set twenty-three is this set without its middle value, so 16842961 sits at position 2 here
    // but at 1 there.
    styleableIdsTwentySecond = new int[] {16842755, 16842960, 16842961};
    styleableIdsTwentyThird = new int[] {16842755, 16842961};
    styleableIdsTwentyFourth = new int[] {16843165, 16843166, 16843169, 16843170, 16843171,
                                16843172, 16843265, 16843275, 16844048, 16844049,
                                16844050, 16844051};
    styleableIdsTwentyFifth = new int[] {16843173, 16844052};
    // Nine entries, five eight-digit then four ten-digit, each with a field; 2130903311 at
    // position 5 also sits at position 11 of set one.
    styleableIdsTwentySixth = new int[] {16842927, 16842948, 16843046, 16843047, 16843048,
                                2130903311, 2130903313, 2130903616, 2130903745};
    styleableIdsTwentySeventh = new int[] {16842931, 16842996, 16842997, 16843137};
    styleableIdsTwentyEighth = new int[] {16843436, 16843437};
    styleableIdsTwentyNinth = new int[] {16842766, 16842960, 16843156, 16843230, 16843231,
                                16843232};
    // Twenty-three entries: thirteen eight-digit values at 0 to 12, then ten ten-digit ones at 13
    // to 22.
    styleableIdsThirtieth = new int[] {16842754, 16842766, 16842960, 16843014, 16843156,
                                16843230, 16843231, 16843233, 16843234, 16843235,
                                16843236, 16843237, 16843375, 2130903053, 2130903073,
                                2130903075, 2130903083, 2130903250, 2130903445,
                                2130903446, 2130903661, 2130903743, 2130903898};
    styleableIdsThirtyFirst = new int[] {16842926, 16843052, 16843053, 16843054, 16843055,
                                16843056, 16843057, 2130903705, 2130903783};
    // Position 2, holding 2130903668, has the field indexThirtySecond2, while the middle entry has
    // none.
    styleableIdsThirtySecond = new int[] {16843126, 16843465, 2130903668};
    styleableIdsThirtyThird = new int[] {2130903772};
    styleableIdsThirtyFourth = new int[] {2130903670, 2130903676};
    // Seventeen entries, four eight-digit then thirteen ten-digit; indexThirtyFifth16 selects the
    // last, 2130903926.
    styleableIdsThirtyFifth = new int[] {16842970, 16843039, 16843296, 16843364, 2130903206,
                                2130903242, 2130903302, 2130903418, 2130903447,
                                2130903491, 2130903709, 2130903710, 2130903729,
                                2130903730, 2130903784, 2130903793, 2130903926};
    styleableIdsThirtySixth = new int[] {16842930, 16843126, 16843131, 16843362, 2130903700};
    // Same contents as set eight, entry for entry, but a separate array object, so writing to one
    // leaves the other unchanged.
    styleableIdsThirtySeventh = new int[] {16843036, 16843156, 16843157, 16843158, 16843532,
                                16843533};
    styleableIdsThirtyEighth = new int[] {16843161};
    // Fourteen entries with no index fields in this class.
    styleableIdsThirtyNinth = new int[] {
        16843044,
        16843045,
        16843074,
        2130903748,
        2130903763,
        2130903794,
        2130903795,
        2130903797,
        2130903867,
        2130903868,
        2130903869,
        2130903902,
        2130903909,
        2130903910};
    // Positions 0 to 5 run from 16842901 to 16842907 without 16842905, so a value's position is
    // not its distance from the first value.
    styleableIdsFortieth = new int[] {
        16842901,
        16842902,
        16842903,
        16842904,
        16842906,
        16842907,
        16843105,
        16843106,
        16843107,
        16843108,
        16843692,
        16844165,
        2130903402,
        2130903411,
        2130903829,
        2130903857};
    // Thirty entries, valid positions 0 to 29; indexFortyFirst29 selects the last, 2130903890.
    styleableIdsFortyFirst = new int[] {
        16842927,
        16843072,
        2130903153,
        2130903214,
        2130903215,
        2130903251,
        2130903252,
        2130903253,
        2130903254,
        2130903255,
        2130903256,
        2130903577,
        2130903578,
        2130903609,
        2130903617,
        2130903652,
        2130903653,
        2130903700,
        2130903785,
        2130903787,
        2130903788,
        2130903879,
        2130903883,
        2130903884,
        2130903885,
        2130903886,
        2130903887,
        2130903888,
        2130903889,
        2130903890};
    // Five entries and no index fields; 16842970, at position 1, is also position 0 of set
    // thirty-five.
    styleableIdsFortySecond = new int[] {16842752, 16842970, 2130903672, 2130903675, 2130903859};
    // Three entries, named by indexFortyThird0 to indexFortyThird2.
    styleableIdsFortyThird = new int[] {16842964, 2130903109, 2130903110};
    // 16842960 heads this set and also sits at position 0 of set nine, position 1 of sets
    // twenty-two and twenty-nine, and position 2 of set thirty, so each index applies to one array
    // only.
    styleableIdsFortyFourth = new int[] {16842960, 16842994, 16842995};
  }
}

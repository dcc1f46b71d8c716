// tile type codes
public interface TileType {
   /**
    * Each code is a byte, so it can be compared with or stored in a byte without a cast.
    */
   public static final byte TYPE_0 = 0;
   public static final byte TYPE_1 = 1;
   public static final byte TYPE_2 = 2;
   public static final byte TYPE_3 = 3;
   public static final byte TYPE_5 = 5;
   public static final byte TYPE_6 = 6;
   public static final byte TYPE_11 = 11;
   public static final byte TYPE_12 = 12;
   public static final byte TYPE_13 = 13;
   public static final byte TYPE_14 = 14;
   /**
    * These four continue the set out of numeric order; together the codes cover 0 to 14 except 8.
    */
   public static final byte TYPE_4 = 4;
   public static final byte TYPE_7 = 7;
   public static final byte TYPE_9 = 9;
   public static final byte TYPE_10 = 10;
}

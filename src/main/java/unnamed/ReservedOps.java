/*
 * Groups static boolean checks that take a ReservedOps instance and, for one of them, a name.
 */
package unnamed;

public abstract class ReservedOps {
   public static final boolean isEmptySource(ReservedOps ops) {
      throw null;
   }

   public static final boolean matchesName(ReservedOps ops, String name) {
      throw null;
   }

   public static final boolean isNullSource(ReservedOps ops) {
      throw null;
   }
}

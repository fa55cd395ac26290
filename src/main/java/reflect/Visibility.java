/*
 * Four visibility levels, which a private static field also holds in declaration order.
 */
package reflect;

public enum Visibility {
    PUBLIC, PROTECTED, INTERNAL, PRIVATE;

    private static final enums.EnumEntries entries = enums.EnumEntriesKt.enumEntries(new reflect.Visibility[]{PUBLIC, PROTECTED, INTERNAL, PRIVATE});
}

/*
 * Two reflection helpers: an accessibility check whose implementation is chosen once, when
 * CanAccessChecker is initialized, and a walk over a list of ReflectionAccessFilter instances. On
 * Java 9 or later, if AccessibleObject declares canAccess(Object), each check forwards to it
 * reflectively; otherwise each check answers true. The filter walk returns the first decisive
 * answer and defaults to ALLOW.
 */
package unnamed;

import com.google.gson.ReflectionAccessFilter;
import com.google.gson.ReflectionAccessFilter$FilterResult;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

public abstract class ReflectionFilters {

    public static abstract class CanAccessChecker {
        public static final CanAccessChecker instance;

        static {
            CanAccessChecker instanceOrNull = null;
            // The lookup is skipped entirely before Java 9 as reported by JavaVersion; a
            // NoSuchMethodException is swallowed, leaving instanceOrNull null so the always-true
            // fallback below is chosen.
            if (JavaVersion.isJava9OrLater()) {
                try {
                    Method canAccessMethod = AccessibleObject.class.getDeclaredMethod("canAccess", new Class[]{Object.class});
                    instanceOrNull = new CanAccessChecker() {
                        @Override
                        public boolean canAccess(AccessibleObject oo, Object target) {
                            try {
                                // Any exception from invoke, including one the target method
                                // threw, is rethrown wrapped in a RuntimeException.
                                return (Boolean) canAccessMethod.invoke(oo, target);
                            } catch (Exception e) {
                                throw new RuntimeException("Failed invoking canAccess", e);
                            }
                        }
                    };
                } catch (NoSuchMethodException ignore) {
                }
            }
            instance = instanceOrNull != null ? instanceOrNull : new CanAccessChecker() {
                @Override
                public boolean canAccess(AccessibleObject oo, Object target) {
                    return true; // assume true
                }
            };
        }

        public abstract boolean canAccess(AccessibleObject oo, Object target);
    }

    public static boolean canAccess(AccessibleObject accessibleObject, Object target) {
        return CanAccessChecker.instance.canAccess(accessibleObject, target);
    }

    /**
     * Each element is cast to ReflectionAccessFilter as it is reached, so a list holding other
     * types throws ClassCastException at that element; an empty list yields ALLOW.
     */
    public static ReflectionAccessFilter$FilterResult filter(List<?> filters, Class<?> rawClass) {
        Iterator<?> iterator = filters.iterator();
        while (iterator.hasNext()) {
            // The first filter that does not answer INDIRECT decides.
            ReflectionAccessFilter$FilterResult result = ((ReflectionAccessFilter) iterator.next()).check(rawClass);
            if (result != ReflectionAccessFilter$FilterResult.INDIRECT) {
                return result;
            }
        }
        // No filter, or only INDIRECT answers, allows access.
        return ReflectionAccessFilter$FilterResult.ALLOW;
    }
}

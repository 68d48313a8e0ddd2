package com.welvavan.framework.base.utils;

import android.support.annotation.Nullable;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 异常实用类
 */
public final class ThrowableUtils {
    /**
     * Null when the running Throwable class has no getSuppressed method. In that case
     * getSuppressed returns null without trying the call.
     */
    private static final Method SUPPRESSED_METHOD;

    static {
        Method m = null;
        try {
            // Looked up once per class load. Any lookup failure is swallowed, so this never stops
            // the class from initialising.
            m = Throwable.class.getDeclaredMethod("getSuppressed");
        }
        catch (Exception ignored) {
        }
        SUPPRESSED_METHOD = m;
    }

    private ThrowableUtils() {}

    /**
     * Throws {@code throwable} if it is an instance of {@code declaredType}.
     *
     * <p>This method is a no-op for throwables that are not instances of
     * {@code declaredType}.
     */
    public static <X extends Throwable> void throwIfInstanceOf(@Nullable Throwable throwable,
            Class<X> declaredType) throws X {
        // A null throwable is always a no-op and declaredType is not touched then. A null
        // declaredType only fails once a non-null throwable is passed.
        if (throwable != null && declaredType.isInstance(throwable)) {
            throw declaredType.cast(throwable);
        }
    }

    /**
     * Propagates {@code throwable} exactly as-is, if and only if it is an instance
     * of {@link RuntimeException} or {@link Error}.
     *
     * <p>Example usage:
     * <pre>
     *   try {
     *     someMethodThatCouldThrowAnything();
     *   } catch (IKnowWhatToDoWithThisException e) {
     *     handle(e);
     *   } catch (Throwable t) {
     *     ThrowableUtils.propagateIfUnchecked(t);
     *     throw new RuntimeException(t);
     *   }
     * </pre>
     */
    public static void propagateIfUnchecked(@Nullable Throwable throwable) {
        throwIfInstanceOf(throwable, Error.class);
        throwIfInstanceOf(throwable, RuntimeException.class);
    }

    /**
     * Propagates {@code throwable} exactly as-is, if and only if it is an instance
     * of {@code declaredType}, {@link RuntimeException} or {@link Error}.
     *
     * <p>This can be useful when you really want to propagate only exceptions of
     * a specific type, especially when some blanket catch clauses may delegate
     * to this method.
     *
     * <p>Example usage:
     * <pre>
     *   try {
     *     someMethodThatCouldThrowAnything();
     *   } catch (SomeCheckedException e) {
     *     throw e;
     *   } catch (Throwable t) {
     *     ThrowableUtils.propagateIfInstanceOf(t, OtherCheckedException.class);
     *     throw new RuntimeException(t);
     *   }
     * </pre>
     *
     * @throws X if {@code throwable} is an instance of {@code declaredType}
     */
    public static <X extends Throwable> void propagateIfInstanceOf(@Nullable Throwable throwable,
            Class<X> declaredType) throws X {
        // declaredType is tried first, so a match leaves this method typed as X. Otherwise only an
        // unchecked throwable is rethrown.
        throwIfInstanceOf(throwable, declaredType);
        propagateIfUnchecked(throwable);
    }

    /**
     * Propagates {@code throwable} exactly as-is, if and only if it is an instance
     * of {@code declaredType1}, {@code declaredType2}, {@link RuntimeException} or
     * {@link Error}.
     *
     * <p>This can be useful when you really want to propagate only exceptions of
     * specific types, especially when some blanket catch clauses may delegate to
     * this method.
     *
     * <p>Example usage:
     * <pre>
     *   try {
     *     inputStream.read();
     *   } catch (IOException | RuntimeException t) {
     *     throw t;
     *   } catch (Throwable t) {
     *     ThrowableUtils.propagateIfInstanceOfEither(t, MyException.class, OtherException.class);
     *     throw new RuntimeException(t);
     *   }
     * </pre>
     *
     * @throws X1 if {@code throwable} is an instance of {@code declaredType1}
     * @throws X2 if {@code throwable} is an instance of {@code declaredType2}
     */
    public static <X1 extends Throwable, X2 extends Throwable> void propagateIfInstanceOfEither(
            @Nullable Throwable throwable, Class<X1> declaredType1, Class<X2> declaredType2)
            throws X1, X2 {
        // Passed to checkNotNull first because the calls below never reach declaredType2 when
        // throwable is null or already matches declaredType1.
        Preconditions.checkNotNull(declaredType2);
        // A throwable that is an instance of both types leaves through this call, before
        // declaredType2 is consulted.
        throwIfInstanceOf(throwable, declaredType1);
        propagateIfInstanceOf(throwable, declaredType2);
    }

    /**
     * Propagates {@code throwable} as-is if it is an instance of
     * {@link RuntimeException} or {@link Error}, or else as a last resort, wraps
     * it in a {@code RuntimeException} and then propagates.
     *
     * <p>This method always throws an exception. The {@code RuntimeException}
     * return type allows client code to signal to the compiler that statements
     * after the call are unreachable.
     *
     * <p>Example usage:
     * <pre>
     *   T doSomething() {
     *     try {
     *       return someMethodThatCouldThrowAnything();
     *     } catch (IKnowWhatToDoWithThisException e) {
     *       return handle(e);
     *     } catch (Throwable t) {
     *       throw ThrowableUtils.propagate(t);
     *     }
     *   }
     * </pre>
     */
    public static RuntimeException propagate(Throwable throwable) {
        // Errors and RuntimeExceptions leave here unchanged, so only checked throwables reach the
        // wrapping below.
        propagateIfUnchecked(Preconditions.checkNotNull(throwable));
        // The original is kept as the cause, so getRootCause and getCausalChain still reach it
        // through the wrapper.
        throw new RuntimeException(throwable);
    }

    /**
     * Returns the innermost cause of {@code throwable}. The first throwable in a
     * chain provides context from when the error or exception was initially
     * detected. Example usage:
     * <pre>
     *   assertEquals("Unable to assign a customer id", ThrowableUtils.getRootCause(e).getMessage());
     * </pre>
     */
    public static Throwable getRootCause(Throwable t) {
        Throwable cause;
        // t must be non-null. A throwable with no cause is returned as its own root.
        while ((cause = t.getCause()) != null) {
            t = cause;
        }
        return t;
    }

    /**
     * Gets a {@code Throwable} cause chain as a list. The first entry in the list
     * will be {@code throwable} followed by its cause hierarchy. Note that
     * this is a snapshot of the cause chain and will not reflect any subsequent
     * changes to the cause chain.
     *
     * @param throwable the non-null {@code Throwable} to extract causes from
     * @return an unmodifiable list containing the cause chain starting with
     * {@code throwable}
     */
    public static List<Throwable> getCausalChain(Throwable throwable) {
        Preconditions.checkNotNull(throwable);
        // 4 is only an initial capacity; chains of any length are collected.
        List<Throwable> causes = new ArrayList<Throwable>(4);
        while (throwable != null) {
            causes.add(throwable);
            throwable = throwable.getCause();
        }

        // The view wraps a list nothing else holds. The returned list therefore cannot change
        // later, even if a cause is set afterwards.
        return Collections.unmodifiableList(causes);
    }

    /**
     * Returns a string containing the result of {@link Throwable#toString() 
     * toString()}, followed by the full, recursive stack trace of {@code throwable}.
     *
     * <p>This method is equivalent to {@code throwable.printStackTrace()} except
     * that the stack trace is returned as a string instead of printed to a
     * {@code PrintStream}.
     *
     * @see #getRootCause
     * @see #getCausalChain
     */
    public static String getStackTraceAsString(Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        throwable.printStackTrace(
                new PrintWriter(stringWriter));
        return stringWriter.toString();
    }

    /**
     * Returns the throwables that were suppressed in order to deliver this one,
     * or {@code null} if they cannot be obtained.
     * <p>
     * In Java 7 and later, primary exceptions can "suppress" other exceptions.
     * For example, when using a {@link java.io.Closeable} in a try-with-resources,
     * an exception thrown within that block is typically suppressed by any
     * exception thrown when closing.
     * <p>
     * This method returns the result of calling {@code throwable.getSuppressed()}
     * through reflection, where that method is available.
     */
    public static Throwable[] getSuppressed(Throwable throwable) {
        if (SUPPRESSED_METHOD != null) {
            try {
                // A null throwable makes invoke throw NullPointerException, which the last catch
                // swallows, so the result is null then as well.
                return (Throwable[]) SUPPRESSED_METHOD.invoke(throwable);
            }
            catch (InvocationTargetException | IllegalAccessException ignored) {
                // ignored
            }
            catch (Exception ignored) {
            }
        }
        // Null means the suppressed throwables could not be obtained, not that there are none.
        // Callers must tell this apart from an empty array.
        return null;
    }
}

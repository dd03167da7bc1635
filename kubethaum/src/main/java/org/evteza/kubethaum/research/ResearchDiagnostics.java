/*
 * Labels exceptions thrown while building research data with a context string, and lets a
 * per-thread callback observe each context as it is entered. at calls mark, runs the action, and
 * wraps any RuntimeException in a DiagnosticException prefixed with the context. An existing
 * DiagnosticException passes through unchanged, so nested calls report only the innermost context.
 */
package org.evteza.kubethaum.research;

import java.util.function.Consumer;
import java.util.function.Supplier;

final class ResearchDiagnostics {
    private static final ThreadLocal<Consumer<String>> TRACE = new ThreadLocal<>();

    private ResearchDiagnostics() {
    }

    /**
     * Passing null removes this thread's callback, after which mark does nothing.
     */
    static void trace(Consumer<String> trace) {
        if (trace == null) {
            TRACE.remove();
        } else {
            TRACE.set(trace);
        }
    }

    static void mark(String context) {
        Consumer<String> trace = TRACE.get();
        if (trace != null) {
            trace.accept(context);
        }
    }

    static <T> T at(String context, Supplier<T> action) {
        mark(context);
        try {
            return action.get();
        } catch (RuntimeException ex) {
            if (ex instanceof DiagnosticException) {
                throw ex;
            }
            throw new DiagnosticException(context + ": " + ex.getMessage(), ex);
        }
    }

    static void at(String context, Runnable action) {
        at(context, () -> {
            action.run();
            return null;
        });
    }

    private static final class DiagnosticException extends IllegalArgumentException {
        DiagnosticException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}

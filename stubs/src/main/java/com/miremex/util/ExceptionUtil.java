// Working replacement for the MireMex utility class ExceptionUtil: functional interfaces that may throw checked exceptions, rethrown unchanged ("sneaky").
package com.miremex.util;

import java.util.function.Consumer;

public final class ExceptionUtil {
	private ExceptionUtil() {
	}

	@FunctionalInterface
	public interface ConsumerWithExceptions<T, E extends Exception> {
		void accept(T t) throws E;
	}

	@FunctionalInterface
	public interface FunctionWithExceptions<T, R, E extends Exception> {
		R apply(T t) throws E;
	}

	public static <T, E extends Exception> Consumer<T> rethrowConsumer(ConsumerWithExceptions<T, E> consumer) {
		return t -> {
			try {
				consumer.accept(t);
			} catch (Exception e) {
				throw ExceptionUtil.<RuntimeException>sneakyThrow(e);
			}
		};
	}

	@SuppressWarnings("unchecked")
	private static <X extends Throwable> X sneakyThrow(Throwable e) throws X {
		throw (X) e;
	}
}

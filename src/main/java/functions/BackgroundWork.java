/*
 * A no-argument unit of work returning an untyped result, which BackgroundJob runs.
 */
package functions;

/**
 * A piece of work that returns a result.
 */
public interface BackgroundWork {
    Object invoke();
}

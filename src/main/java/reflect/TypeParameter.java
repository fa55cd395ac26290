/*
 * Named type parameter that can test whether an object matches it.
 */
package reflect;

public interface TypeParameter<T> extends Classifier, AnnotatedElement {
    String getName();

    boolean matches(Object obj);

    @Override
    int hashCode();
}

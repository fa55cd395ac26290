/*
 * Exposes the list of annotations attached to a reflected element.
 */
package reflect;

import java.lang.annotation.Annotation;
import java.util.List;

public interface AnnotatedElement {
    List<Annotation> getAnnotations();
}

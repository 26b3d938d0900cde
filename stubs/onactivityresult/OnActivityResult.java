// Stand-in for the onactivityresult library (not served here): marks the method that takes the
// result of one request code.
package onactivityresult;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnActivityResult {
    int requestCode();
}

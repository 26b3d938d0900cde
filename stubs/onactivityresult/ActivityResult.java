// Stand-in for the onactivityresult library (not served here): calls the target's
// @OnActivityResult method for the request code, by reflection, with the result code and, where
// the method takes it, the data Intent.
package onactivityresult;

import android.content.Intent;

import java.lang.reflect.Method;

public final class ActivityResult {

    private final int requestCode;
    private final int resultCode;
    private final Intent data;

    private ActivityResult(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    public static ActivityResult onResult(int requestCode, int resultCode, Intent data) {
        return new ActivityResult(requestCode, resultCode, data);
    }

    public void into(Object target) {
        for (Method method : target.getClass().getDeclaredMethods()) {
            OnActivityResult annotation = method.getAnnotation(OnActivityResult.class);
            if (annotation == null || annotation.requestCode() != requestCode) {
                continue;
            }
            method.setAccessible(true);
            try {
                if (method.getParameterCount() == 2) {
                    method.invoke(target, resultCode, data);
                } else {
                    method.invoke(target, resultCode);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

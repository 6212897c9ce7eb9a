/*
 * Forwards progress reports, unchanged, to the ProgressCallbackInterface it was built with, so a
 * worker can report progress and maxima without knowing its receiver.
 */
package lksd.BART;

public class ProgressCallbackClass {
    private ProgressCallbackInterface mainClass;

    public interface ProgressCallbackInterface {
        public void setProgress(String varType, int text);
        public void setProgressMaximum(int text);
    }

    public ProgressCallbackClass(ProgressCallbackInterface i) {
        mainClass = i;
    }

    public void setProgress(String varType, int text)
    {
        mainClass.setProgress(varType, text);
    }

    public void setProgressMaximum(int text)
    {
        mainClass.setProgressMaximum(text);
    }
}

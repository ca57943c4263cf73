/*
 * Contract for processors that report output size for an input length, process ranges, then finish
 * or reset.
 */
package util.sdk.core.stream;

/**
 * 流处理
 */
public interface StreamProcessor {
    public void setFlag(int on, boolean flag);

    public int getOutputSize(int inputLength);


    public void processRange(int outputOffset, int length);


    public void finish();

    public void reset();
}

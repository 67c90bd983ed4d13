package ru.rt.audioconference.network.response;

/**
 * Envelope of every server answer: execStatus 1 means the call was executed, data is the payload.
 */
public class BaseResponse<T> {
  /**
   * An int, so an unset status reads 0, which is not the executed value 1.
   */
  private int execStatus;
  private T data;

  public int getExecStatus() {
    return execStatus;
  }

  public T getData() {
    return data;
  }

  @Override
  public String toString() {
    return "Response{" +
        "execStatus=" + execStatus +
        ", data=" + data +
        '}';
  }
}

// Stand-in for the MBSA Comms message.
package com.zalnoren.mbsa.comms;

public class CommsMessage {
  int messageInt;
  byte[] dataBuffer;

  public CommsMessage() {
  }

  public CommsMessage(int messageInt, byte[] dataBuffer) {
    this.messageInt = messageInt;
    this.dataBuffer = dataBuffer;
  }

  public int getMessageInt() {
    return messageInt;
  }

  public byte[] getDataBuffer() {
    return dataBuffer;
  }
}

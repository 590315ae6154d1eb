/*
 * Immutable record of one motion state: an integer type code and the timestamp at which that state
 * began.
 */
package com.melridex.service;

public class MotionState {
   private int type = -1;
   private long timestamp = 0L;

   public MotionState(long timestamp, int type) {
      this.timestamp = timestamp;
      this.type = type;
   }

   public long getTimestamp() {
      return this.timestamp;
   }

   public int getType() {
      return this.type;
   }
}

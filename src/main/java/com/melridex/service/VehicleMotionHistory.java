/*
 * Keeps a bounded history of MotionState entries and decides whether enough driving came before a
 * change to walking. The oldest state is at the head and the newest at the tail; both verify
 * methods walk backward from the newest. Each state's duration is the start time of the next newer
 * state minus its own start. Driving is type 4; it counts as reliable when one run lasts over 90 s
 * or the runs add up to over 120 s.
 */
package com.melridex.service;

import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.log4j.Logger;

import com.melridex.motion.LogFactory;

public class VehicleMotionHistory {
   private final Logger log = LogFactory.createLogger(VehicleMotionHistory.class);
   /**
    * add appends at the tail and pop removes from the head, so the head is always the oldest
    * state.
    */
   private Deque history = new LinkedList();

   public void addState(MotionState state) {
      this.history.add(state);
      // When the 101st state is added, the oldest is dropped, leaving 100.
      if(this.history.size() > 100) {
         this.history.pop();
      }

   }

   public void clear() {
      this.history.clear();
   }

   /**
    * Returns the newest state, or null when the history is empty.
    */
   public MotionState getLastState() {
      MotionState last;
      if(this.history.size() == 0) {
         last = null;
      } else {
         last = (MotionState)this.history.getLast();
      }

      return last;
   }

   // Expects the newest states to be walk, stationary, vehicle (in that order, newest first).
   public boolean verifyStationaryToWalk() {
      boolean result;
      // Iterates from newest to oldest.
      Iterator iterator = this.history.descendingIterator();
      if(!iterator.hasNext()) {
         this.log.error("verifyStationary2WalkAction -> 历史状态队列为空,这是不正确的!");
         result = false;
      } else {
         MotionState first = (MotionState)iterator.next();
         long walkStart = first.getTimestamp();
         this.log.info("倒数第一个状态:" + first.getType() + ", 开始时间戳:" + first.getTimestamp());
         if(first.getType() != 2) {
            this.log.error("verifyStationary2WalkAction -> 第一个状态不是步行，历史状态严重有问题!");
            result = false;
         } else if(!iterator.hasNext()) {
            this.log.error("verifyStationary2WalkAction -> 就只有一个步行状态也不正确!");
            result = false;
         } else {
            MotionState second = (MotionState)iterator.next();
            this.log.info("倒数第二个状态:" + second.getType() + ", 开始时间戳:" + second.getTimestamp());
            if(second.getType() != 1) {
               this.log.error("verifyStationary2WalkAction -> 倒数第二个状态不是静止，这也不正确!");
               result = false;
            } else {
               // How long the stationary state lasted; anything over 3 600 000 ms, one hour, is
               // rejected.
               long stationaryTime = walkStart - second.getTimestamp();
               if(stationaryTime > 3600000L) {
                  this.log.error("verifyStationary2WalkAction -> 静止时间" + stationaryTime / 1000L + "秒,超过一个小时了，认为是不合理的情况!");
                  result = false;
               } else if(!iterator.hasNext()) {
                  this.log.error("verifyStationary2WalkAction -> 就只有一个步行和静止状态，这也不正确!");
                  result = false;
               } else {
                  MotionState third = (MotionState)iterator.next();
                  this.log.info("倒数第三个状态:" + third.getType() + ", 开始时间戳:" + third.getTimestamp());
                  if(third.getType() != 4) {
                     this.log.error("verifyStationary2WalkAction -> 倒数第三个状态不是开车状态，这也不正确!");
                     result = false;
                  } else {
                     // Duration of the most recent vehicle state. Example: vehicle from 0 and
                     // stationary from 100 000 gives 100 s, which passes at once.
                     long vehicleTotal = second.getTimestamp() - third.getTimestamp();
                     if(vehicleTotal < 90000L) {
                        this.log.warn("verifyStationary2WalkAction -> 最近的开车时间" + vehicleTotal / 1000L + "秒,小于90秒，再看看后面有没有长的开车时间!");
                        // Holds the start of the newer neighbour so that each older state's
                        // duration can be computed.
                        long nextStart = third.getTimestamp();

                        while(iterator.hasNext()) {
                           MotionState state = (MotionState)iterator.next();
                           long duration = nextStart - state.getTimestamp();
                           // Measured back from the start of walking, not from the vehicle state.
                           long elapsed = first.getTimestamp() - state.getTimestamp();
                           // Only type 4 adds to the total; other states still push elapsed
                           // further back.
                           switch(state.getType()) {
                           case 4:
                              vehicleTotal += duration;
                              // Example: walk 300 000, stationary 250 000, vehicle 200 000 (50 s),
                              // stationary 150 000, vehicle 50 000; the last vehicle state lasts
                              // 100 s and returns true.
                              if(duration > 90000L) {
                                 this.log.info("verifyStationary2WalkAction ---> 有持续 " + duration / 1000L + " 秒以上的开车状态，认为这个状态是可靠的，vehicle_mintime_once = 90秒");
                                 return true;
                              }
                              if(vehicleTotal > 120000L) {
                                 this.log.info("verifyStationary2WalkAction ---> 有累计 " + vehicleTotal / 1000L + " 秒以上的开车状态，认为这个状态是可靠的，Profile.VERIFY_MOTION_TIME_VEHICLE_TOTAL = 120秒");
                                 return true;
                              }
                              break;
                           default:
                              break;
                           }

                           // The duration checks run first, so a qualifying vehicle state returns
                           // true even if it began more than 300 s before walking.
                           if(elapsed > 300000L) {
                              this.log.error("verifyStationary2WalkAction ---> 向前 " + elapsed / 1000L + " 秒还没有找到合理的开车状态, all_maxtime_total = 300秒");
                              return false;
                           }

                           nextStart = state.getTimestamp();
                        }

                        if(!iterator.hasNext()) {
                           this.log.error("verifyStationary2WalkAction -> 已经没有motion历史状态了");
                        }
                        // Running out of history without a qualifying vehicle state gives false.
                        return false;
                     }

                     this.log.info("verifyStationary2WalkAction -> 最近的开车时间" + vehicleTotal / 1000L + "秒, 认为这个状态是可靠的");
                     result = true;
                  }
               }
            }
         }
      }

      return result;
   }

   /**
    * Unlike verifyStationaryToWalk, this places no condition on the newest states. It measures
    * back from the newest state's start, and returns true when an older type 4 state lasts over 90
    * s or the type 4 states total over 120 s; it stops with false once a state began more than 300
    * s earlier. Example: latest 400 000, vehicle 320 000 (80 s), stationary 300 000, vehicle 250
    * 000 (50 s) makes 130 s in total, so true.
    */
   public boolean verifyVehicleToWalk() {
      Iterator iterator = this.history.descendingIterator();
      if(iterator.hasNext()) {
         MotionState latest = (MotionState)iterator.next();
         long nextStart = latest.getTimestamp();
         long vehicleTotal = 0L;

         while(iterator.hasNext()) {
            MotionState state = (MotionState)iterator.next();
            long duration = nextStart - state.getTimestamp();
            long elapsed = latest.getTimestamp() - state.getTimestamp();
            switch(state.getType()) {
            case 4:
               vehicleTotal += duration;
               if(duration > 90000L) {
                  this.log.info("verifyVehicle2WalkAction ---> 有持续 " + duration / 1000L + " 秒以上的开车状态，认为这个状态是可靠的，vehicle_mintime_once = 90秒");
                  return true;
               }
               if(vehicleTotal > 120000L) {
                  this.log.info("verifyVehicle2WalkAction ---> 有累计 " + vehicleTotal / 1000L + " 秒以上的开车状态，认为这个状态是可靠的，Profile.VERIFY_MOTION_TIME_VEHICLE_TOTAL = 120秒");
                  return true;
               }
               break;
            default:
               break;
            }

            // Checked after the vehicle tests, so the state that crosses 300 s can still count.
            if(elapsed > 300000L) {
               this.log.error("verifyVehicle2WalkAction ---> 向前 " + elapsed / 1000L + " 秒还没有找到合理的开车状态, all_maxtime_total = 300秒");
               return false;
            }

            nextStart = state.getTimestamp();
         }
      }

      // Reached when the history is empty, holds a single state, or is exhausted; all of these
      // give false.
      if(!iterator.hasNext()) {
         this.log.error("verifyVehicle2WalkAction ---> 已经没有motion历史状态了");
      }

      return false;
   }
}

/*
 * A fixed-capacity circular buffer. push writes after the newest element and overwrites the oldest
 * once the buffer is full; peek reads relative to the newest slot and wraps at most once.
 */
package com.melridex.motion;

/**
 * 一个循环的缓冲区
 */
public class RingBuffer {
	private int head;                //队列头，-1说明是空的
    private int readPos;        //读取位置   
     private int size;             //实际数量
     private int capacity;  //数组容量
     private Object[] buffer;
     
     public RingBuffer(int capacity){
                   this.size = this.readPos = 0;
                   head = -1;
                   this.capacity = capacity;
                   buffer = new Object[this.capacity];
     }
  
     public  Object peek(int offset){
            Object val = null;
            if(0 == size){
                  val = null;
            }else{
                     // Once full, offsets 0 to capacity-1 visit every slot exactly once. With
                     // capacity 10 and head 7, offsets 0 to 2 read slots 7 to 9 and offsets 3 to 9
                     // read slots 0 to 6.
                     int pos = head + offset;
                       pos = pos >= capacity ? pos - capacity : pos;
                      val = buffer[pos];
            }
           return val;
      }
     
      public void clear(){
              // Only the indices are reset; old references stay in the array until later pushes
              // overwrite them.
              head = -1;
              readPos = 0;
              size = 0;
      }
     
      public  void push(Object newObj){
              head++;
             if(head == capacity)
                    head = 0;
             
             buffer[head] = newObj;
             // Size stops at capacity, which is what isFull tests.
             if(size<capacity)
                   size++;
      }
      
      public int size(){
            return size;
       }
       
       public boolean isFull(){
                   return size == capacity;
        }

}

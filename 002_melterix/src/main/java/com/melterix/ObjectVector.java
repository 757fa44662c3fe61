/*
 * A growable array of object references with a separate element count. add and insert enlarge the
 * backing array when it is full. removeAt and clear set the freed slots to null so they keep no
 * references. Lookups compare with equals, or by identity when searching for null.
 */
package com.melterix;

public final class ObjectVector {
   protected Object[] elements;
   protected int count;

   public ObjectVector(int capacity) {
      this.elements = new Object[capacity];
   }

   public ObjectVector() {
      this(20);
   }

   /**
    * Copies elements count-1 down to 0 into target, which must hold at least count slots; an empty
    * vector copies nothing.
    */
   public final void copyTo(Object[] target) {
      int index = this.count;

      do {
         int remaining = index--;
         if (remaining <= 0) {
            return;
         }

         target[index] = this.elements[index];
      } while(true);
   }

   /**
    * The given array is used directly rather than copied, and its full length becomes the count,
    * so null slots count as elements and later writes to the array show through.
    */
   public final void setElements(Object[] elements) {
      this.count = elements.length;
      this.elements = elements;
   }

   public final int size() {
      return this.count;
   }

   public final Object get(int index) {
      return this.elements[index];
   }

   public final void add(Object element) {
      int required;
      if ((required = this.count + 1) > this.elements.length) {
         this.grow(required);
      }

      this.elements[this.count++] = element;
   }

   public final synchronized void insert(Object element, int index) {
      int required;
      if ((required = this.count + 1) > this.elements.length) {
         this.grow(required);
      }

      // Moves the elements from index onward one slot right; index must lie between 0 and count.
      System.arraycopy(this.elements, index, this.elements, index + 1, this.count - index);
      this.elements[index] = element;
      ++this.count;
   }

   private void grow(int minCapacity) {
      int newLength = this.elements.length;
      Object[] oldElements = this.elements;
      // Doubles the capacity unless that is still too small: a full 20-slot array grows to 40, and
      // a 0-slot array grows to the required 1.
      if ((newLength *= 2) < minCapacity) {
         newLength = minCapacity;
      }

      this.elements = new Object[newLength];
      System.arraycopy(oldElements, 0, this.elements, 0, this.count);
   }

   public final int indexOf(Object element) {
      return this.indexOfFrom(element, 0);
   }

   private synchronized int indexOfFrom(Object element, int start) {
      if (element == null) {
         for(int i = start; i < this.count; ++i) {
            if (this.elements[i] == null) {
               return i;
            }
         }
      } else {
         for(int i = start; i < this.count; ++i) {
            if (element.equals(this.elements[i])) {
               return i;
            }
         }
      }

      return -1;
   }

   public final synchronized void removeAt(int index) {
      int moved;
      if ((moved = this.count - index - 1) > 0) {
         System.arraycopy(this.elements, index + 1, this.elements, index, moved);
      }

      --this.count;
      this.elements[this.count] = null;
   }

   public final void clear() {
      for(int i = 0; i < this.count; ++i) {
         this.elements[i] = null;
      }

      this.count = 0;
   }
}

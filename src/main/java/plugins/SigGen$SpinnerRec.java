/*
 * Holds the min, max and decimal count shared by all of a SigGen's spinners and exposes them
 * through RecordInterface. setRange marks the owner changed and makes it refit its values; copies
 * are shallow clones that keep the same owner.
 */
package plugins;

import nova.visual.doc.RecordInterface;

class SpinnerRec implements Cloneable, RecordInterface {

   public double min, max;
   public int decimals;
   final SigGen owner;

   public SpinnerRec(SigGen owner, double min, double max, int decimals) {
      this.owner = owner;
      this.min = min;
      this.max = max;
      this.decimals = decimals;
   }

   /**
    * Sets the range and resizes the values of the owner. Nothing happens
    * if the range is unchanged.
    */
   public void setRange(double min, double max, int decimals) {
      if (min == this.min && max == this.max && decimals == this.decimals) {
         return;
      }
      owner.tracker.markChanged();
      this.min = min;
      this.max = max;
      this.decimals = decimals;
      // resizeValues reads the new fields, so it must follow the assignments; with a range of
      // 0..10, a value of 50 is reset to (0 + 10) / 2 = 5.0.
      owner.resizeValues();
   }

   public SpinnerRec copySpec() {
      try {
         return (SpinnerRec) super.clone();
      } catch (CloneNotSupportedException e) {
         return null;
      }
   }

   @Override
   public int getDecimals() {
      return decimals;
   }

   @Override
   public double getMax() {
      return max;
   }

   @Override
   public double getMin() {
      return min;
   }

   /**
    * Returns a copy
    */
   @Override
   public Object clone() {
      return copySpec();
   }
}

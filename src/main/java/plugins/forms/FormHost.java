/*
 * Callbacks a hosting form offers: update bracketing, change marking, lock state.
 */
package plugins.forms;

public interface FormHost {
   public void setUpdating(boolean state);
   public boolean markChanged();	
   public boolean isLocked();
}

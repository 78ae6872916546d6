/*
 * Account categories a stock can carry; each ordinal indexes colors and menu items.
 */
package plugins.forms;

public enum AccountType {NONE,ASSET,LIABILITY,EQUITY}

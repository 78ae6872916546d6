/*
 * Tells deserialize whether saved data lacks or carries a row-sum width.
 */
package plugins.forms;

enum EntryFormat {
	NONE,TODENTRY,FROMDENTRY
}

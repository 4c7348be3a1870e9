/*
 * Empty abstract class: it declares no members, fields or methods.
 */
package cn.albetec.music.mobile.integrity;

public abstract class IntegrityBaseC {
}

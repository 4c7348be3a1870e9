/*
 * Empty abstract class: it declares no members, fields or methods.
 */
package cn.albetec.music.mobile.download;

public abstract class DownloadBaseB {
}

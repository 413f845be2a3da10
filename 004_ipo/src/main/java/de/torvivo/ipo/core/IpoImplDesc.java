/*
 * Carries the descriptive data of one bean implementation (name, description, author, version,
 * release date, class name) plus a customizable flag, an optional package mnemonic and free-form
 * metadata.
 */
package de.torvivo.ipo.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Describes an IPO bean implementation.
 */
public class IpoImplDesc {
  String name;
  String description;
  String author;
  String version;
  String releaseDate;
  /**
   * Held as a class name string; nothing here loads the class.
   */
  String clazz;
  /**
   * Set only through setPackageMnemonic and null until then.
   */
  String packageMnemonic;
  /**
   * Stays true unless the seven-argument constructor passes false.
   */
  boolean customizable = true;
  /**
   * getMeta returns this live map, so callers add entries to it directly; it starts empty.
   */
  Map<String,String> meta = new HashMap();

  public boolean isCustomizable() {
    return customizable;
  }

  public IpoImplDesc(final String opName, final String opDescription, final String opAuthor, final String opVersion,
      final String opReleaseDate, final String implClass) {
    this.name = opName;
    this.description = opDescription;
    this.author = opAuthor;
    this.version = opVersion;
    this.releaseDate = opReleaseDate;
    this.clazz = implClass;
  }

  public IpoImplDesc(final String opName, final String opDescription, final String opAuthor, final String opVersion,
      final String opReleaseDate, final String implClass, final boolean customizable) {
    this.name = opName;
    this.description = opDescription;
    this.author = opAuthor;
    this.version = opVersion;
    this.releaseDate = opReleaseDate;
    this.clazz = implClass;
    this.customizable = customizable;
  }

  public String getAuthor() {
    return author;
  }

  public String getDescription() {
    return description;
  }

  public String getName() {
    return name;
  }

  public String getReleaseDate() {
    return releaseDate;
  }

  public String getVersion() {
    return version;
  }

  public String getClazz() {
    return clazz;
  }

  public Map<String,String> getMeta() {
    return meta;
  }

  public String getPackageMnemonic() {
    return packageMnemonic;
  }

  public void setPackageMnemonic(String packageMnemonic) {
    this.packageMnemonic = packageMnemonic;
  }


}

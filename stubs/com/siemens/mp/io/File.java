/*
 * Stand-in for the Siemens phone's file API (com.siemens.mp.io.File), which no registry serves.
 * Files are real files in a storage folder: the working directory, or the folder that the system
 * property "siemens.storage" names.
 */
package com.siemens.mp.io;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Hashtable;

public class File {
  private static Hashtable open = new Hashtable();
  private static int lastDescriptor = 0;

  private static java.io.File file(String name) {
    String folder = System.getProperty("siemens.storage");
    return new java.io.File(folder == null ? "." : folder, name);
  }

  private static RandomAccessFile get(int descriptor) {
    RandomAccessFile f = (RandomAccessFile) open.get(new Integer(descriptor));
    if (f == null) throw new IllegalArgumentException("no open file " + descriptor);
    return f;
  }

  /** Returns 0 when the file exists and -1 when it does not. */
  public static int exists(String name) {
    return file(name).isFile() ? 0 : -1;
  }

  /** Opens the file for reading and writing at offset 0, creating it when missing. */
  public int open(String name) throws IOException {
    RandomAccessFile f = new RandomAccessFile(file(name), "rw");
    synchronized (open) {
      lastDescriptor++;
      open.put(new Integer(lastDescriptor), f);
      return lastDescriptor;
    }
  }

  public int length(int descriptor) throws IOException {
    return (int) get(descriptor).length();
  }

  public void seek(int descriptor, int position) throws IOException {
    get(descriptor).seek(position);
  }

  public int read(int descriptor, byte[] buffer, int offset, int count) throws IOException {
    return get(descriptor).read(buffer, offset, count);
  }

  public int write(int descriptor, byte[] buffer, int offset, int count) throws IOException {
    get(descriptor).write(buffer, offset, count);
    return count;
  }

  public void close(int descriptor) throws IOException {
    get(descriptor).close();
    open.remove(new Integer(descriptor));
  }
}

/*
 * Adapts a StringTokenizer to Iterator<String>, and each call delegates to the tokenizer, which
 * holds all the position state.
 */
package com.intellij.ide.license;

/** Iterates over the tokens of a tokenizer. */
public final class TokenIterator implements java.util.Iterator<String> {
  private final java.util.StringTokenizer tokenizer;

  public TokenIterator(java.util.StringTokenizer tokenizer) { this.tokenizer = tokenizer; }

  @Override
  public boolean hasNext() { return tokenizer.hasMoreTokens(); }

  /**
   * Past the last token, nextToken throws NoSuchElementException, as the Iterator contract
   * requires.
   */
  @Override
  public String next() { return tokenizer.nextToken(); }
}

/*
 * Holds a target Writer plus public nesting state: a 20-character stack, its top index, an escape
 * flag and a mode character.
 */
package app.json;

import java.io.Writer;

public class JsonWriter {
    public Writer writer;
    public char[] stack = new char[20];
    public int top = 0;
    public boolean escaped = false;
    public char mode = 'i';

    public JsonWriter(Writer writer) {
        this.writer = writer;
    }
}

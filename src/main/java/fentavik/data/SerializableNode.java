/*
 * Contract for named, sortable, disposable nodes that write themselves to a stream and read
 * themselves back, given the file's major and minor version and a shared list of shape-attachment
 * pairs.
 */
package fentavik.data;

import com.badlogic.gdx.utils.Disposable;

import resources.Attachment;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;

public interface SerializableNode extends Disposable {
    void writeTo(OutputStream out) throws IOException;

    void readFrom(int versionMajor, int versionMinor, DataInputStream dis, ArrayList<Map.Entry<ShapeDataAlt, Attachment>> attachments) throws IOException;

    String getName();

    void setSortIndex(int sortIndex);

    void setName(String name);

    int getSortIndex();
}

package fr.prineno.graphik.jss;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.json.simple.JSONAware;
import org.json.simple.parser.JSONParser;

/**
 *
 *  JSONFileInput : may read an "indexed" JSON file.
 *
 */
public class JSONFileInput extends RandomAccessFile {

    /**
     * buffer: an utility to modelize a cyclic buffer over a FileChannel.
     */
    private class CyclicBuffer {
        /**
         * The channel is read 16 bytes at a time. get() refills the buffer whenever these are used
         * up.
         */
        private static final int size = 16;

        private FileChannel channel = null; /* channel from which the conents of the buffer
                                               would be retreived*/
        private ByteBuffer buffer = null;

        public CyclicBuffer(FileChannel channel) {
            buffer = ByteBuffer.allocate(size);
            this.channel = channel;
        }

        /**
         * init() : marks the buffer as exhausted, so that the next get()
         *   reads from the current position of the channel.
         */
        public void init() {
            // Bytes left over from an earlier read belong to the old file position. Emptying the
            // buffer forces a fresh read after seek().
            buffer.position(buffer.limit());
        }

        private int read() throws IOException {
            return channel.read(buffer);
        }

        /**
         * get() return the next byte in the buffer
         *   it fills the buffer when at the end of the current content

         * @return -1 if no input is available
         */
        public byte get() throws IOException {
            if (this.buffer.hasRemaining()) {
                return buffer.get();
            }
            buffer.clear();
            int eof = read();
            if (eof == -1)  {
                return (byte)eof;
            }
            buffer.flip();
            return buffer.get();
        }

    }

    private final Charset charset = Charset.forName("UTF-8");
    private CyclicBuffer buffer;
    private ByteBuffer temp = ByteBuffer.allocate(4096);
    private boolean eof = false;

    // the last position in the data file ('process' scrolling)
    protected long lastPosition = 0;
    private boolean convert;

    // a default parser
    protected JSONParser parser = new JSONParser();


    /**
     * creator.
     *
     * @param f
     * @throws FileNotFoundException
     */
    public JSONFileInput(File f) throws FileNotFoundException {
        super(f, "r");

        FileChannel channel = getChannel();
        buffer = new CyclicBuffer(channel);
        convert =  false;
    }

    public JSONFileInput(String name) throws FileNotFoundException {
        this(new File(name));
    }

    /**
     * The copied content keeps its position, so further put() calls continue after it.
     */
    private ByteBuffer addCapacity(ByteBuffer temp) {
        ByteBuffer t = ByteBuffer.allocate(temp.capacity()+1024);
        temp.flip();
        t.put(temp);
        return t;
    }

    /**
     * compute the number of bytes when a record is put on disk
     *
     * @param json
     * @return
     */
    public static int recordLength(JSONAware json) {
        // !! works only if direct UTF8
        return json.toJSONString().getBytes().length;
    }

    /**
     * get : read the next record from the offset position.
     *
     * @param offset
     * @return null if there is no more record
     * @throws Exception
     */
    public JSONAware get(long offset) throws Exception {

        // seek() must come before buffer.init(). The refill then starts reading at offset.
        seek(offset);
        byte x = 0;
        temp.clear();

        buffer.init();

        /*
         * lecture d'un objet JSON complet : simple tant que le parsing n'effectue
         * pas de calcul, du type
         *    {
         *      "a" : [ 1,2 ,{"b" : "}"},3]
         *       0123 .. n
         *    }\n
         *
         * On la version la plus simple :
         *   - on ne calcul pas des objets qui contiendrait des Strings
         *   - on ne prend pas en compte les espaces (sauf si dans des Strings)
         */
        int count = -1;
        // count stays -1 until the first '{'. A later '{' ends the loop only once the braces have
        // balanced back to zero. That brace starts the next record and is not consumed. For
        // example, with {"a":{}}{ the first 8 bytes are kept.
        while (-1!=(x = buffer.get()) && (count != 0 || x != '{')) {
            // temp grows in 1024-byte steps, so a record may be longer than 4096 bytes.
            if (temp.position() == temp.capacity())
                temp = addCapacity(temp);
            temp.put(x);

            if (x == '{') {
                // The first '{' sets count to 1 rather than raising -1 to 0, which would end the
                // loop at the next '{'.
                if (count < 0)
                    count = 1;
                else count++;
            }
            else if (x == '}') {
                count--;
            }
        }

        if (x == -1) eof = true;
        temp.flip();

        // No bytes read means offset was already at the end of the file.
        if (temp.hasRemaining()) {

            String json2parse = charset.decode(temp).toString();
            if(convert) {
                json2parse = convert(json2parse);
            }
            // This is the offset just past the record. For example, an 8-byte record read at
            // offset 0 gives 8, the offset of the next record.
            lastPosition = offset + temp.limit();
            return (JSONAware) parser.parse(new StringReader(json2parse));
        } else {
            return null;
        }

    }

    public long getLastPosition() throws IOException {
        return lastPosition;
    }

    public static void main(String[] argv) throws Exception {
        File f = new File(argv[0]);
        JSONFileInput jis = new JSONFileInput(f);
        // Each get() moves lastPosition past one record, so the loop ends at the file length.
        while(jis.getLastPosition()<jis.length()) {
            System.out.println("pos="+jis.getLastPosition());
            System.out.println(jis.get(jis.getLastPosition()));
        }
        jis.close();
    }

    /**
     * Reads each char as one ISO-8859-1 byte and decodes those bytes as UTF-8. This runs only when
     * convert is true.
     */
    private String convert(String s) {
        byte[] ptext = s.getBytes(StandardCharsets.ISO_8859_1);
        return new String(ptext, StandardCharsets.UTF_8);
    }

}

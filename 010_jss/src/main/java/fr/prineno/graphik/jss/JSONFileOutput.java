/*
 * Writes JSON records back to back into a file and returns each record's starting byte offset, so
 * a JSONFileInput can later seek straight to that record. Each record is stored as its JSON text
 * with no separator, and the reader finds record ends by counting braces. The array form writes a
 * whole batch and, if a write fails, truncates the file back to where the batch began. The main
 * method writes two sample objects only when the file is new, then reads the file back one record
 * at a time.
 */
package fr.prineno.graphik.jss;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

public class JSONFileOutput extends FileOutputStream {

    /**
     * Set to the file length in append mode, or to 0 otherwise; append reads the live channel
     * position instead.
     */
    long current_offset;

    public JSONFileOutput(File f) throws IOException {
        super(f, true);
        this.current_offset = f.length();
        getChannel().position(current_offset);
    }

    public JSONFileOutput(File f, boolean append) throws IOException {
        super(f, append);
        if (append) {
            this.current_offset = f.length();
            getChannel().position(current_offset);
        } else
            this.current_offset = 0;
    }

    /**
     * append a record and return the offset
     *  always at the end, never overwrites
     *
     * @param jsonAware the object to be written
     * @return the position of the object in the file
     * @throws IOException
     */
    public long append(JSONAware jsonAware) throws IOException {

        // The position is taken before writing, so it is the record's first byte: on a 120-byte
        // file the record starts at 120.
        long pos = getChannel().position();

        // The bytes use the platform default charset and nothing is added between records.
        byte[] bytes = jsonAware.toJSONString().getBytes();

        write(bytes);

        return pos;
    }

    public long[] append(JSONAware[] json_array) throws IOException  {
        long offsets[] = new long[json_array.length];
        int i = 0;
        // The offsets array matches the input index for index; an empty input writes nothing and
        // returns an empty array.
        long start = getChannel().position();
        try {
            // start is where this batch began. Truncating there removes every record of the
            // batch.
            for (; i<json_array.length; i++) offsets[i] = append(json_array[i]);
        } catch (IOException ioe) {
            // roll back the records already written
            if (this.getChannel().size() > start)
                this.getChannel().truncate(start);
            // The error is rethrown after the rollback, so the file ends where it did before the
            // batch.
            throw ioe;
        }
        return offsets;
    }


    public static void main(String args[]) {
        File file = new File("c:\\projets\\qualinca\\text.json");
        try {
            // An existing file is not written to and is only read back below.
            if (!file.exists())
                if (file.createNewFile()) {
                    JSONFileOutput jfos = new JSONFileOutput(file);
                        for (int j = 0; j < 2; j++) {
                            JSONObject json = new JSONObject();
                            int i = 0;
                            for(i=0; i<2; i++) {
                                json.put("key" + i, UUID.randomUUID().toString());
                            }

                            ArrayList<Integer> listI = new ArrayList<>();
                            ArrayList<Float> listF = new ArrayList<>();

                            for(int k=0; k<3; k++)   {
                                listI.add(k);
                                // The division is done in float, so j = 0 gives NaN for k = 0 and
                                // Infinity for k > 0 instead of throwing; j = 1 gives 0.0, 1.0,
                                // 2.0.
                                listF.add( (float)k/j);
                            }

                            json.put("a_int_array", listI);
                            json.put("a_float_array", listF);

                            jfos.append(json);
                        }
                        jfos.close();
                    }
            JSONFileInput reader = new JSONFileInput(file);
            long fileLen = file.length();
            long offset = 0;
            while (offset < fileLen) {
                JSONAware json = reader.get(offset);
                // get sets lastPosition to offset plus the bytes it consumed, so this steps to the
                // next record.
                offset = reader.getLastPosition();
                System.out.println("json="+json.toJSONString()+ " last pos="+reader.getLastPosition());
            }
        } catch (Exception e) {e.printStackTrace();}
    }
}

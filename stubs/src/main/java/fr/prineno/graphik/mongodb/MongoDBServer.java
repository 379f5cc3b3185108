// Stand-in for a MongoDB database server (mongod), which cannot be had here: the MongoDB assistant of
// the standalone program (003_cogui) connects to it. It runs de.bwaldvogel's mongo-java-server with its
// in-memory backend, so the databases last as long as this process.
package fr.prineno.graphik.mongodb;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class MongoDBServer {

    /** Arguments: the port to listen on (default 27017), then the host (default localhost). */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 27017;
        String host = args.length > 1 ? args[1] : "localhost";
        MongoServer server = new MongoServer(new MemoryBackend());
        server.bind(host, port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::shutdown));
        System.out.println("MongoDB stand-in listening on " + host + ":" + port);
    }
}

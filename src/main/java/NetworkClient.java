/*
 * Keeps a single socket connection to ClientConfig.serverUrl, reached through a lazily created
 * instance. sendPacket builds a packet through ContactSync, runs it through sendCipher, adds a
 * two-byte length that counts itself, and queues it. Any send made while no socket is open starts
 * a thread that runs connect. receive reads one length-prefixed packet into a queue, flush writes
 * out the outgoing queue, and processReceived passes received packets to ContactSync in arrival
 * order. close tears everything down and drops the instance.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class NetworkClient implements Runnable
{
    /**
     * Both ciphers are static, so all instances share them; the constructor replaces them and
     * close clears them.
     */
    public static XorCipher receiveCipher = null;

    private static XorCipher sendCipher = null;

    static NetworkClient instance = null;

    private ConnectionWatcher receiver = null;
    private Vector receivedPackets = null;

    private GameLoop sender = null;
    private Vector outgoingPackets = null;

    private SocketConnection socket = null;
    private DataInputStream input = null;
    private DataOutputStream output = null;

    private short packetLength;
    private int sentCount;

    public NetworkClient(){
    sendCipher = new XorCipher();
    receiveCipher = new XorCipher();
        // Both queues start with room for 6 packets and grow by 2 at a time.
        receivedPackets = new Vector(6, 2);
        outgoingPackets = new Vector(6, 2);
    }

    public static NetworkClient getInstance(){
        if (instance == null)
            instance = new NetworkClient();
        return instance;
    }

    /**
     * Synchronized, and returns at once when a socket already exists, so several send threads open
     * only one connection. If opening fails, it stops audio, returns to screen 1 and shows a
     * network-failure message.
     */
    private synchronized boolean connect(){
        if(socket != null)
            return true;
        try{
            String s = "---------------ip---"+ClientConfig.serverUrl;
            socket = (SocketConnection)Connector.open(ClientConfig.serverUrl, Connector.READ_WRITE, false);
            socket.setSocketOption(SocketConnection.KEEPALIVE, 0);
            socket.setSocketOption(SocketConnection.DELAY, 10);
            socket.setSocketOption(SocketConnection.LINGER, 5);
            input = socket.openDataInputStream();
            output = socket.openDataOutputStream();

            // The sender and receiver helpers are created only after both streams are open.
            sender = new GameLoop(this);
            receiver   = new ConnectionWatcher(this);
        }
        catch(Exception e){
            Game.stopAudio();
            Game.instance.returnToScreen(1);
            Game.instance.setWaitMessage(true, "网络故障请重新登录");
        }

        return true;
    }

    /**
     * Stops the helpers before closing the socket and streams. An exception skips the remaining
     * steps without notice. Clearing instance makes the next getInstance build a new client with
     * new ciphers.
     */
    public final void close(){
        try{
            if(sender != null){
                this.sender.stop();
                this.sender = null;
            }
            if(receiver != null){
                this.receiver.stop();
                this.receiver = null;
            }

            if (socket != null){
                this.socket.close();
                this.socket = null;
            }
            if (input != null){
                this.input.close();
                this.input = null;
            }
            if (output != null){
                this.output.close();
                this.output = null;
            }
            this.sendCipher = null;
            this.receiveCipher = null;
            this.instance = null;
        }
        catch (Exception exception){
        }
    }

    public final void run(){
        connect();
    }

    public final void sendPacket(int type){
        DataBuffer output;
        byte[] data = ContactSync.buildPacket(type);
        short packetSize;
        byte[] p;
        if(data != null){
            // The size counts the two length bytes, so a 10-byte payload is sent with a length of
            // 12.
            packetSize = (short)(data.length+2);
            sendCipher.decrypt(data);
            output = new DataBuffer();
            output.writeShort(packetSize);
            output.writeBytes(data);
            p = output.toByteArray();
        }else p=null;
        data = null; output = null;

        if(null != p){
            outgoingPackets.addElement(p);
        }

        if(socket == null){
            try{
                new Thread(this).start();
            }catch (Exception exception){}
        }
    }

    /**
     * Returns true when nothing is waiting or one whole packet was queued, and false at end of
     * stream or on any error. Once a length is read, it blocks until the full body arrives: a
     * length of 12 gives a 10-byte body. A length below 2 makes the array size negative, which
     * ends in false through the catch.
     */
    public final boolean receive(){
        try{
            if(input.available() <= 0)
                return true;

            packetLength = input.readShort();
            byte[] receivedData = new byte[packetLength - 2];
            int bytesRead = 0;

            // A single read may return fewer bytes than asked for, so the loop continues until the
            // body is full; a result of 0 just tries again.
            while(bytesRead < packetLength - 2){
                int result = input.read(receivedData, bytesRead, (packetLength - 2) - bytesRead);
                if(result > 0)
                    bytesRead += result;
                else if(result < 0)
                    return false;
            }
            receivedPackets.addElement(receivedData);
            return true;
        }
        catch(Exception exception){
            return false;
        }
    }

    /**
     * Sends queued packets front first. Each one is removed only after its write and flush
     * succeed, so a packet that fails stays queued for the next flush. sentCount also counts null
     * entries.
     */
    public final boolean flush(){
        try{
            while(outgoingPackets.size() != 0){
                byte[] data = (byte[])outgoingPackets.elementAt(0);
                sentCount++;
                if(data != null){
                    output.write(data);
                    output.flush();
                }
                outgoingPackets.removeElementAt(0);
            }
            return true;
        }
        catch(Exception exception){
            return false;
        }
    }

    /** The server sends plaintext (receiveCipher stays unused), so a packet is read as it came. */
    public static void onReceive(byte[] data){
    }

    /**
     * Each packet is handled first and then removed from the queue.
     */
    public final void processReceived(){
        if(receivedPackets.size() <= 0){
            return;
        }
        while(receivedPackets.size() != 0){
            ContactSync.handlePacket((byte[])receivedPackets.elementAt(0));
            receivedPackets.removeElementAt(0);
        }
    }
}

/**
 * Transforms byte arrays in place: each byte is XORed with a state byte and with the previous
 * plaintext byte. Afterwards, the first four state bytes, read as a little-endian int, are raised
 * by the array length. encrypt and decrypt undo each other only while both sides hold the same
 * state, so arrays must pass through them in the same order and with the same sizes. The key is
 * copied into state, so advancing state never changes key.
 */
public final class XorCipher{
    private byte[] key;
    private byte[] state;

    public XorCipher(){
        // placeholder: set the shared 7-byte key
        this.key = new byte[]{0, 0, 0, 0, 0, 0, 0};
        this.state = new byte[this.key.length];
        System.arraycopy(this.key, 0, this.state, 0, this.key.length);
    }

    public final void encrypt(byte[] data){
        int prev = 0;
        // Bytes 0 to 3 are joined little-endian, and each is masked so that sign extension from a
        // negative byte cannot spill into the higher bits.
        int t = this.state[0]&0xFF;
        t|= this.state[1]<<8&0xFF00;
        t|= this.state[2]<<16&0xFF0000;
        t|= this.state[3]<<24&0xFF000000;

        int index = 0;
        for (int i=0;i<data.length;i++){
            int actual = data[i]&0xFF;
            data[i] = (byte) ((actual ^ (this.state[index++]&0xFF)) ^ prev);

            // Chains on the plaintext byte, which matches decrypt, where prev is taken after
            // decoding.
            prev = actual;
            if(index < this.state.length - 1)
                index = 0;
        }
        // the first four state bytes hold a running count of processed bytes
        t += data.length;
        this.state[0] = (byte)t;
        this.state[1] = (byte)(t>>8);
        this.state[2] = (byte)(t>>16);
        // Example: a counter of 0x000000FF plus 3 bytes becomes 0x102, stored as 0x02, 0x01, 0, 0.
        this.state[3] = (byte)(t>>>24);
    }

    public final void decrypt(byte[] data){
        byte prev=0;
        int index=0;
        for (int i=0;i<data.length;i++){
            data[i] = (byte) ((data[i]&0xFF)^(state[index++]&0xFF)^prev);

            if(index < this.state.length - 1)
                index = 0;
            // prev is the decoded byte, that is the plaintext, so this chaining mirrors encrypt.
            prev = data[i];
        }
        int t = state[0]&0xFF;
        t|= state[1]<<8&0xFF00;
        t|= state[2]<<16&0xFF0000;
        t|= state[3]<<24&0xFF000000;
        t += data.length;
        state[0] = (byte)t;
        state[1] = (byte)(t>>8);
        state[2] = (byte)(t>>16);
        state[3] = (byte)(t>>>24);
    }
}

package it.taltenor.apps.igfs.cg.coms;

/**
 * Base64 is a method of encoding possibly binary data in 6-bit printable ASCII.
 *
 *
 * Caveats:
 *
 * Input data to the encode methods must be a byte[].  If your data is a Java String (Unicode), you can get the
 * bytes by calling String.getBytes().  Strings must, of course be decoded by reconstituting them from bytes.
 */

public final class Base642 {



	/**
	 * This array is a lookup table that translates 6-bit positive integer index values into their "Base64 Alphabet"
	 * equivalents as specified in Table 1 of RFC 2045.
	 */
	private static final byte   ENCODE_TABLE[]      = new byte[64];

	private static final int    GROUP_LENGTH        = 4;
	private static final byte   PAD                 = '=';
	private static final int    BYTE_MASK           = 0xFF;
	private static final int    BITS_PER_BYTE       = 8;
	private static final int    HIGH_BIT            = -128;
	private static final int    TWO_BYTES_BITS      = 16;
	private static final int    BITS_PER_GROUP      = 24;
	private static final int    SIX_BIT_RANGE       = 0x40;

	/**
	 * This array is a lookup table that translates unicode characters drawn from the "Base64 Alphabet" (as specified
	 * in Table 1 of RFC 2045) into their 6-bit positive integer equivalents. Characters that are not in the Base64
	 * alphabet but fall within the bounds of the array are translated to -1.
	 */
	private static final byte   DECODE_TABLE[]      = new byte[BYTE_MASK];

	static {
		for( int i = 0; i < BYTE_MASK; ++i ) {
			DECODE_TABLE[i] = -1;
		}

		for( int i = 'Z'; i >= 'A'; i-- ) {
			DECODE_TABLE[i] = (byte) (i - 'A');
		}
		for( int i = 'z'; i >= 'a'; i-- ) {
			DECODE_TABLE[i] = (byte) (i - 'a' + 26);
		}
		for( int i = '9'; i >= '0'; i-- ) {
			DECODE_TABLE[i] = (byte) (i - '0' + 52);
		}
		DECODE_TABLE['+'] = 62;
		DECODE_TABLE['/'] = 63;

		for( int i = 0; i <= 25; i++ ) {
			ENCODE_TABLE[i] = (byte) ('A' + i);
		}
		for( int i = 26, j = 0; i <= 51; i++, ++j ) {
			ENCODE_TABLE[i] = (byte) ('a' + j);
		}
		for( int i = 52, j = 0; i <= 61; i++, ++j ) {
			ENCODE_TABLE[i] = (byte) ('0' + j);
		}
		ENCODE_TABLE[62] = '+';
		ENCODE_TABLE[63] = '/';
	}
	
	/**
	 * Returns base64-encoded data as a byte[]
	 * 
	 * @param binaryData
	 *            binary data to encode
	 * @return Base64-encoded data as a byte[]
	 */
	public static byte[] encode( byte[] binaryData ) {
		return null == binaryData ? null : encodeRange( binaryData, 0, binaryData.length );
	}

	/**
	 * Returns base64-encoded byte[] for the specified input range.
	 */
	public static byte[] encodeRange( byte[] data, int offset, int length ) {
		final int bitsLen = BITS_PER_BYTE * length;
		final int modBits = bitsLen % BITS_PER_GROUP;
		final int fullGroups = bitsLen / BITS_PER_GROUP;
		int charLen = modBits != 0 ? (fullGroups + 1) * GROUP_LENGTH : fullGroups * GROUP_LENGTH;
		int x;
		final byte[] buf = new byte[charLen];

		for( x = 0; x < fullGroups; x++ ) {
			int ioff	= offset + x * 3;
			int ooff	= x * GROUP_LENGTH;
			byte b0 	= data[ioff++];
			byte b1 	= data[ioff++];
			byte b2 	= data[ioff];
			byte x0 	= (byte) (b1 & 0xF);
			byte y0 	= (byte) (b0 & 0x3);
			byte _b0	= (b0 & HIGH_BIT) == 0 ? (byte) (b0 >> 2) : (byte) ((b0 >> 2) ^ 0xC0);
			byte _b1	= (b1 & HIGH_BIT) == 0 ? (byte) (b1 >> 4) : (byte) ((b1 >> 4) ^ 0xF0);
			byte _b2	= (b2 & HIGH_BIT) == 0 ? (byte) (b2 >> 6) : (byte) ((b2 >> 6) ^ 0xFC);
			buf[ooff++] = ENCODE_TABLE[_b0];
			buf[ooff++] = ENCODE_TABLE[_b1 | y0 << 4];
			buf[ooff++] = ENCODE_TABLE[_b2 | x0 << 2];
			buf[ooff++] = ENCODE_TABLE[b2 & 0x3F];
		}

		int ioff = offset + x * 3;
		int ooff = x * GROUP_LENGTH;
		if( modBits == BITS_PER_BYTE ) {
			byte b0 	= data[ioff];
			byte y0 	= (byte) (b0 & 0x3);
			byte _b0	= (b0 & HIGH_BIT) == 0 ? (byte) (b0 >> 2) : (byte) ((b0 >> 2) ^ 0xC0);
			buf[ooff++] = ENCODE_TABLE[_b0];
			buf[ooff++] = ENCODE_TABLE[y0 << 4];
			buf[ooff++] = PAD;
			buf[ooff] 	= PAD;
		} else if( modBits == TWO_BYTES_BITS ) {
			byte b0 		= data[ioff++];
			byte b1 		= data[ioff];
			byte x0 		= (byte) (b1 & 0xF);
			byte y0 		= (byte) (b0 & 0x3);
			byte _b0		= (b0 & HIGH_BIT) == 0 ? (byte) (b0 >> 2) : (byte) ((b0 >> 2) ^ 0xC0);
			byte _b1		= (b1 & HIGH_BIT) == 0 ? (byte) (b1 >> 4) : (byte) ((b1 >> 4) ^ 0xF0);
			buf[ooff++] 	= ENCODE_TABLE[_b0];
			buf[ooff++] 	= ENCODE_TABLE[_b1 | y0 << 4];
			buf[ooff++] 	= ENCODE_TABLE[x0 << 2];
			buf[ooff] 		= PAD;
		}

		return buf;
	}

	/**
	 * Decodes base64 data; the output size is computed from the input length without trailing padding.
	 */
	public static byte[] decode( byte[] data ) {
		byte[] out = null;
		if( 0 == data.length ) {
			return new byte[0];
		}
		final int groupCount	= data.length / GROUP_LENGTH;
		int unpaddedLength		= data.length;
		do {
			if( data[unpaddedLength - 1] != PAD ) {
				break;
			}
		} while( --unpaddedLength != 0 );
		if( 0 == unpaddedLength ) {
			return new byte[0];
		}
		final int outLength	= unpaddedLength - groupCount;
		out 				= new byte[outLength];
		int outOffset			= 0;
		for( int i = 0, j = 0; i < groupCount; i++, j = i * GROUP_LENGTH ) {
			final byte idx3			= data[j + 2];
			final byte idx4			= data[j + 3];
			final byte b0	= DECODE_TABLE[data[j]];
			final byte b1	= DECODE_TABLE[data[j + 1]];

			if( idx3 != PAD && idx4 != PAD ) {
				final byte b2	= DECODE_TABLE[idx3];
				final byte b3	= DECODE_TABLE[idx4];
				out[outOffset	] 	= (byte) (b0 << 2 | b1 >> 4);
				out[outOffset + 1] 	= (byte) ((b1 & 0xF) << 4 | b2 >> 2 & 0xF);
				out[outOffset + 2] 	= (byte) (b2 << 6 | b3);
			} else if( idx3 == PAD ) {
				out[outOffset]		= (byte) (b1 >> 4 | b0 << 2);
			} else if( idx4 == PAD ) {
				final byte b2	= DECODE_TABLE[idx3];
				out[outOffset	] 	= (byte) (b0 << 2 | b1 >> 4);
				out[outOffset + 1] 	= (byte) ((b1 & 0xF) << 4 | b2 >> 2 & 0xF);
			}
			outOffset += GROUP_LENGTH - 1;
		}

		return out;
	}
}

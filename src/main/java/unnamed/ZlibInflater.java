/*
 * Decodes a zlib stream as a resumable state machine whose step is kept in mode. Each inflate call
 * consumes input bytes from the InflateStream one at a time. When input runs out it returns, and
 * the next call resumes at the same step. The header is checked first, the compressed blocks go to
 * InflateBlocks, and the four trailing bytes are compared with a check value. reset must run
 * before inflate, since it creates the block state and zeroes the counters.
 */
package unnamed;

import multime.MultiME;

final class ZlibInflater {

   /**
    * Steps: 0 and 1 read the header, 2 to 5 a dictionary id, 7 the blocks, 8 to 11 the trailer, 12
    * done, 13 failed.
    */
   private int mode;
   private InflateBlocks innerState;
   private int flags;
   /**
    * Largest accepted window as a power of two; reset sets 15.
    */
   private int windowBits;
   private long[] expectedCheck = new long[1];
   /**
    * Big-endian value built from the last four bytes read, either a dictionary id or the trailing
    * checksum.
    */
   private long checksum;

   static {
      MultiME.classLoaded("my");
   }

   final int end(InflateStream stream) {
      if(this.innerState != null) {
         this.innerState.release(stream);
      }

      this.innerState = null;
      return 0;
   }

   final int reset(InflateStream stream) {
      this.innerState = null;
      this.windowBits = 15;
      stream.inflater.innerState = new InflateBlocks(stream, this);
      if(stream != null && stream.inflater != null) {
         stream.totalOut = 0L;
         stream.totalIn = 0L;
         stream.inflater.mode = 0;
         stream.inflater.innerState.reset(stream, null);
      }

      return 0;
   }

   // Reads the zlib header, inflates the blocks and checks the trailing Adler-32 value.
   static int inflate(InflateStream stream, int flush) {
      if(stream != null && stream.inflater != null && stream.input != null) {
         int header = 0;
         int progressResult = 0;
         // Results: 0 progress, 1 end of stream, 2 dictionary id read, -2 bad stream or state, -3
         // bad data, -5 no progress. Result stays -5 until a byte is consumed, and with flush 4
         // consumed bytes still report -5.
         int result = -5;
         if(flush == 4) {
            progressResult = -5;
         }

         while(true) {
            // Cases fall through to the next step while input lasts; continue re-enters the switch
            // after a move to mode 13, which returns -3.
            switch(stream.inflater.mode) {
               case 0:
                  if(stream.availableInput == 0) {
                     return result;
                  }

                  result = progressResult;
                  --stream.availableInput;
                  ++stream.totalIn;
                  stream.inflater.flags = stream.input[stream.inputIndex++];
                  // The low four bits must give method 8, and the high four plus 8 give the window
                  // size, which may not exceed windowBits.
                  if((stream.inflater.flags & 15) != 8) {
                     stream.inflater.mode = 13;
                     continue;
                  }

                  if((stream.inflater.flags >> 4) + 8 > stream.inflater.windowBits) {
                     stream.inflater.mode = 13;
                     continue;
                  }

                  stream.inflater.mode = 1;
               case 1:
                  if(stream.availableInput == 0) {
                     return result;
                  }

                  result = progressResult;
                  --stream.availableInput;
                  ++stream.totalIn;
                  header = stream.input[stream.inputIndex++] & 255;
                  header = (stream.inflater.flags << 8) + header;
                  // Both bytes as one 16-bit number must divide by 31. Example: 0x78 0x9C gives
                  // 30876 = 31 × 996, method 8 and window 7 + 8 = 15; bit 32 is clear, so decoding
                  // goes straight to the blocks in mode 7.
                  if(header % 31 != 0) {
                     stream.inflater.mode = 13;
                     continue;
                  }

                  if((header & 32) == 0) {
                     stream.inflater.mode = 7;
                     continue;
                  }

                  stream.inflater.mode = 2;
               case 2:
                  if(stream.availableInput == 0) {
                     return result;
                  }

                  result = progressResult;
                  --stream.availableInput;
                  ++stream.totalIn;
                  // Masks keep each byte in its own position, so the four bytes add up to an
                  // unsigned 32-bit value in a long.
                  stream.inflater.checksum = ((stream.input[stream.inputIndex++] & 255) << 24) & 0xff000000L;
                  stream.inflater.mode = 3;
               case 3:
                  if(stream.availableInput == 0) {
                     return result;
                  }

                  result = progressResult;
                  --stream.availableInput;
                  ++stream.totalIn;
                  stream.inflater.checksum += ((stream.input[stream.inputIndex++] & 255) << 16) & 0xff0000L;
                  stream.inflater.mode = 4;
               case 4:
                  if(stream.availableInput == 0) {
                     return result;
                  }

                  result = progressResult;
                  --stream.availableInput;
                  ++stream.totalIn;
                  stream.inflater.checksum += ((stream.input[stream.inputIndex++] & 255) << 8) & 0xff00L;
                  stream.inflater.mode = 5;
               case 5:
                  if(stream.availableInput == 0) {
                     return result;
                  }

                  result = progressResult;
                  --stream.availableInput;
                  ++stream.totalIn;
                  stream.inflater.checksum += stream.input[stream.inputIndex++] & 255;
                  stream.adler = stream.inflater.checksum;
                  stream.inflater.mode = 6;
                  // The dictionary id goes to stream.adler and 2 is returned; a later call finds
                  // mode 6, moves to 13 and returns -2.
                  return 2;
               case 6:
                  stream.inflater.mode = 13;
                  return -2;
               case 7:
                  // -3 from the blocks marks the stream failed. 0 becomes progressResult, and
                  // anything other than 1, meaning the blocks are finished, goes back to the
                  // caller unchanged.
                  if((result = stream.inflater.innerState.process(stream, result)) == -3) {
                     stream.inflater.mode = 13;
                     continue;
                  }

                  if(result == 0) {
                     result = progressResult;
                  }

                  if(result != 1) {
                     return result;
                  }

                  result = progressResult;
                  // expectedCheck is handed to the block reset; its first element is what mode 11
                  // compares with the trailer.
                  stream.inflater.innerState.reset(stream, stream.inflater.expectedCheck);
                  stream.inflater.mode = 8;
               case 8:
                  if(stream.availableInput == 0) {
                     return result;
                  }

                  result = progressResult;
                  --stream.availableInput;
                  ++stream.totalIn;
                  stream.inflater.checksum = ((stream.input[stream.inputIndex++] & 255) << 24) & 0xff000000L;
                  stream.inflater.mode = 9;
               case 9:
                  if(stream.availableInput == 0) {
                     return result;
                  }

                  result = progressResult;
                  --stream.availableInput;
                  ++stream.totalIn;
                  stream.inflater.checksum += ((stream.input[stream.inputIndex++] & 255) << 16) & 0xff0000L;
                  stream.inflater.mode = 10;
               case 10:
                  if(stream.availableInput == 0) {
                     return result;
                  }

                  result = progressResult;
                  --stream.availableInput;
                  ++stream.totalIn;
                  stream.inflater.checksum += ((stream.input[stream.inputIndex++] & 255) << 8) & 0xff00L;
                  stream.inflater.mode = 11;
               case 11:
                  if(stream.availableInput == 0) {
                     return result;
                  }

                  result = progressResult;
                  --stream.availableInput;
                  ++stream.totalIn;
                  stream.inflater.checksum += stream.input[stream.inputIndex++] & 255;
                  // Only the low 32 bits of each value are compared. A mismatch moves to mode 13,
                  // so this call and later ones return -3.
                  if((int)stream.inflater.expectedCheck[0] != (int)stream.inflater.checksum) {
                     stream.inflater.mode = 13;
                     continue;
                  }

                  stream.inflater.mode = 12;
               case 12:
                  return 1;
               case 13:
                  return -3;
               default:
                  return -2;
            }
         }
      } else {
         return -2;
      }
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("my");
   }

   public static void staticSuperCleaningRoutine() {}
}

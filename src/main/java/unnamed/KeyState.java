/*
 * Turns key input into per-frame bit masks for held keys, newly pressed keys and quick repeats,
 * read through isHeld, isPressed and isReleased. Outside code sets keyMask with bits from
 * keyCodeToMask. Once per frame, update either copies that mask or, while a script from enqueue is
 * active, plays back scripted keys instead. Each update sets pressedKeys to the bits set now that
 * were not held last frame, then tracks whether the same keys were pressed twice within six
 * updates.
 */
package unnamed;

import java.util.Vector;

import game.GameCanvas;

public final class KeyState {


  private static int  heldKeys; // 当前按下的键
  private static int pressedKeys; // 当前按下帧的按键
  private static int pressedPrev;
  private static int lastPressed;
  private static int pressCounter;
     public static int keyMask;
  private static int keyMaskTemp;
public static int actionParam;
  public static boolean actionReady;
   private static int[] keyHoldCounts = new int[6];
  // 按键脚本，每四项一组
  private static Vector keyQueue = new Vector();
  private static boolean queueActive = false;

  public static  void reset() {

           
      heldKeys = pressedKeys = pressedPrev = lastPressed = pressCounter = keyMask = 0;
    for (int i = 0; i < keyHoldCounts.length; i++)
      keyHoldCounts[i] = 0;
  }

  /**
   * Each group of four holds a key index, a mode, a frame counter and a repeat count; update reads
   * four entries at a time, so the array length should be a multiple of four.
   */
  public static void enqueue(int[] keys) {
    queueActive = true;
    for (int i = 0; i < keys.length; i++)
      keyQueue.addElement(String.valueOf(keys[i]));
  }

  public static void update() {
        
    if (queueActive) {
    // An exhausted script ends playback, switches the screen, clears key state and skips repeat
    // tracking for this frame.
    if (keyQueue.size() == 0) {
      queueActive = false;
      actionReady = false;
      GameCanvas.setScreen(101);
      KeyState.reset();
      return;
    }
    int counter = Integer.parseInt((String) keyQueue.elementAt(2));
    int uses = Integer.parseInt((String) keyQueue.elementAt(1));
    int uses2 = Integer.parseInt((String) keyQueue.elementAt(3));
    int keyBit;
    switch (Integer.parseInt((String) keyQueue.elementAt(0))) {
      case 0: keyBit = 0x0010; break;
      case 1: keyBit = 0x0020; break;
      case 2: keyBit = 0x0001; break;
      case 3: keyBit = 0x0040; break;
      case 4: keyBit = 0x0004; break;
      case 5: keyBit = 0x4000; break;
      case 6: keyBit = 0x0008; break;
      case 7: keyBit = 0x0100; break;
      case 8: keyBit = 0x0002; break;
      case 9: keyBit = 0x0200; break;
      case 10: keyBit = 0x1000; break;
      case 11: keyBit = 0x2000; break;
      default: keyBit = -1; break;
    }
    int j = keyBit;
    // A repeat value of 1000 waits for a real press: only bits newly set in keyMask count, the
    // counter is exposed through actionParam, and the group is dropped once the scripted key
    // itself is pressed.
    if (uses2 == 1000) {
      pressedKeys = 0;
      int l = keyMask;
      keyMask = 0;
      int i1 = ~heldKeys;
      keyMaskTemp = l & i1;
      actionParam = counter;
      actionReady = true;
      if ((keyMaskTemp & j) != 0) {
        actionReady = false;
        pressedKeys = keyMaskTemp;
        keyQueue.removeElementAt(3);
        keyQueue.removeElementAt(2);
        keyQueue.removeElementAt(1);
        keyQueue.removeElementAt(0);
      }
    } else {
      if (uses == 2)
        heldKeys &= ~j;
      // At zero the scripted key is released; a positive repeat count keeps the group and drops by
      // one each such update, so the group is removed only when the count reaches zero.
      if (counter == 0) {
        j &= ~j;
        if (uses2 > 0) {
          KeyState.reset();
          uses2--;
          keyQueue.removeElementAt(3);
          keyQueue.insertElementAt(String.valueOf(uses2), 3);
          return;
        }
        keyQueue.removeElementAt(3);
        keyQueue.removeElementAt(2);
        keyQueue.removeElementAt(1);
        keyQueue.removeElementAt(0);
      } else if (counter > 0) {
        counter--;
        keyQueue.removeElementAt(2);
        keyQueue.insertElementAt(String.valueOf(counter), 2);
      }
      int i = heldKeys;
      // The scripted key stands in for the whole mask; e.g. a counter of 3 holds it for three
      // updates, and pressedKeys shows it only on the first.
      pressedKeys = j & ~i;
      int k = heldKeys;
      heldKeys = j;
    }
    } else {
      int l = keyMask;
      pressedKeys = l & ~heldKeys;
      int k = heldKeys;
       heldKeys = l;
    }
    
    pressCounter++;
     // The same keys pressed again fewer than six updates later set pressedPrev for one update and
     // clear lastPressed, so a third press starts a new window; e.g. presses three updates apart
     // reach this check with pressCounter 3.
     if (pressedKeys != 0) {
      if (lastPressed == 0 || pressCounter >= 6 || lastPressed != pressedKeys) {
        pressCounter = 0;
        pressedPrev = 0;
        lastPressed = pressedKeys;
      } else {
        pressedPrev = pressedKeys;
        lastPressed = 0;
      }
    } else if (pressedPrev != 0) {
      pressedPrev = 0;
    }
    
   }
     public static boolean isHeld(int flag) {
    if ((heldKeys & flag) != 0)
      return true;
    else
      return false;
  }

  
  // 短时间内连按两次
  public static boolean isReleased(int key) {
    if ((pressedPrev & key) != 0)
      return true;
    else
      return false;
  }

  public static boolean isPressed(int flag) {
    if ((pressedKeys & flag) != 0)
      return true;
    else
      return false;
  }

  public static boolean isKeyClear(int flag) {
    if ((keyMask & flag) == 0)
      return true;
    else
      return false;
  }

  /**
   * Negative codes are negated first, so -1 maps like 1 to bit 1, the same bit as '2' (50);
   * unlisted codes give 0.
   */
  public static int keyCodeToMask(int keyCode) {
    if (keyCode < 0)
      keyCode = -keyCode;
    switch (keyCode) {
      default:
        return 0;
      case 1: 
      case 50: 
      case 116: 
       return 1;
      case 2: 
      case 56: 
      case 98: 
        return 2;
      case 3: 
      case 52: 
      case 102: 
        return 4;
      case 4:
      case 54:
      case 104:
        return 8;
      case 117: 
      case 42: 
        return 1024;
      case 118: 
      case 55: 
        return 256;
      case 109: 
      case 48: 
        return 16;
      case 114: 
      case 49: 
        return 32;
      case 121: 
      case 51: 
        return 64;
      case 106: 
      case 35: 
        return 2048;
      case 110: 
      case 57: 
        return 512;
      case 5:
      case 103: 
      case 53: 
        return 16384;
      case 6:
        return 0x1000;
      case 7:
        return 0x2000;
      case -1:
        return 32768;
    }
  }
}

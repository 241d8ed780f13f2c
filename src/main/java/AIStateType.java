//состояние автомата
class AIStateType
{
 /**
  * Flags start false and int fields start at zero, as Java defaults, until they are assigned.
  */
 boolean LFActive;
 boolean RFActive;
 boolean LFMagno;
 boolean RFMagno;
 int LFPressTime;
 int RFPressTime;
 int LFReleaseTime;
 int RFReleaseTime;
 int LFPress2Time;
 int RFPress2Time;
 int LFRelease2Time;
 int RFRelease2Time;
}

//данные об АИ
class AIDataType
{
 /**
  * Each int field starts at zero until it is assigned.
  */
 int BeforeShotTime;
 int PressTime;
 int ReleaseTime;
 int MagnoPressTime;
 int MagnoReleaseTime;
 int MagnoPress2Time;
 int MagnoRelease2Time;
 int AIRandomK;
 int MinAxisDist;
}

public class gamedata
     {
      boolean IsAIPlayer0, IsAIPlayer1;
      int TourRound;
      boolean GameOver;
      boolean RoundOver;
      double CurrTime, PrevTime, DeltaTime, BallPrevTime, BallDeltaTime;
      long DCurrTime, DPrevTime;
      int DDeltaTime;
      int KeeperUp0Time;
     int KeeperUp1Time;
     int NeedStartBall;

      int P0Score; //Общее количество очков первого игрока
	  int P1Score; //Общее количество очков второго игрока
     int TourScore; //Количество очков за тур

	  boolean Team0LampUnlit, Team1LampUnlit;

//Переменные времени освещения лампочек мишней 
public int CTartgetBLTime,CTartgetBRTime, CTartgetRLTime, CTartgetRRTime;

//Переменные времени отскока шарика
public int ReboundBLTime, ReboundBRTime, ReboundRLTime, ReboundRRTime;


//Переменные времени освещения лампочек бамперов
public int BumperBLLitTime,BumperBRLitTime, BumperRLLitTime, BumperRRLitTime;

//Переменные времени отдачи бампера
public int BumperBLKickTime,BumperBRKickTime, BumperRLKickTime, BumperRRKickTime;


boolean Player0Active, Player1Active;
int BeforeGameTime; //Время ожидания после появления надписи "НовыйШарик"
int NudgeLeft; // =1, если поднимание левой части стола; =2, если опускание левой части стола
int NudgeRight; // =1, если поднимание правой части стола; =2, если опускание правой части стола
int NudgeUp; // =1, если поднимание передней части стола; =2, если опускание задней части стола
int FlashAnimMode; // = 0 текст не мигает; =1 мигает 1; =2 мигает 2
int FlashAnimLoopNum;
boolean FlashDirPlus;
int CurFlashLamp, CurGateLamp;
boolean LooseIn1stRound;

     void Init()
	{
     P0Score = 0; //Общее количество очков первого игрока
     P1Score = 0; //Общее количество очков второго игрока
     TourScore = 0; //Количество очков за тур
	 GameOver = false;
	 RoundOver = false;
	}
}

package com.dorravio.unaerobic.tables.signals;

public interface Soundable {

	/**
	 * Offsets in seconds from interval start, negative before and positive after. All codes share
	 * one voice collection, so they must stay distinct.
	 */
	int TO_START_2_MIN = -120;// 120 секунд до начала
	int TO_START_1_MIN = -60;// 60 секунд до начала
	int TO_START_30_SEC = -30;// 30 секунд до начала
	int TO_START_10_SEC = -10;// 10 секунд до начала
	int TO_START_5_SEC = -5;// 5 секунд до начала
	int START = 0;// старт интервала
	int AFTER_START_1 = 60;// через 1 минуту после старта
	int AFTER_START_2 = 120;// через 2 минуты после старта
	int AFTER_START_3 = 180;// через 3 минуты после старта
	int AFTER_START_4 = 240;// через 4 минуты после старта
	int AFTER_START_5 = 300;// через 5 минут после старта
	/**
	 * MAX_VALUE keeps this marker apart from any timed offset.
	 */
	int BREATHE = Integer.MAX_VALUE;// дышать
	int FINISH_TRAINING = 1000;// закончить тренировку
	int LIST_DROP = -800;// если список сброшен

}

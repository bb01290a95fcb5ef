/*
 * Runs the ball-moving board game screen. A tap picks a bead, a second tap asks the game service
 * for a path, and the move plays out as timer-driven animation steps. One Timer posts message
 * codes 110–113 to the handler, which makes beads jump, step, clear or appear. Each startAnim call
 * cancels the previous timer, so only one animation runs at a time. After a move, autoScan(1)
 * clears lines or places new beads; after placement, autoScan(2) checks again, then unlocks input
 * or ends the game.
 */
package com.eldelia.naughtyball;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.waps.AdView;
import cn.waps.AppConnect;

import com.eldelia.domain.Bead;
import com.eldelia.service.IGameService;
import com.eldelia.service.impl.GameServiceImpl;
import com.eldelia.util.Constant;
import com.eldelia.util.DiaLogUtil;
import com.eldelia.util.FileUtil;
import com.eldelia.util.NaughtyBallService;
import com.eldelia.view.GameView;

import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class main extends Activity {
	private MediaPlayer bg_music_player;							//背景音乐播放器
	/**
	 * Each slot holds one player per sound resource from the matching Constant array; onCreate
	 * fills every slot, and taps pick a slot at random.
	 */
	private MediaPlayer[] sound_effect_player = new MediaPlayer[3];	//音效播放器
	private MediaPlayer[] sel_sound_effect_player = new MediaPlayer[6];	//选择音效播放器
	private MediaPlayer[] move_sound_effect_player = new MediaPlayer[6];	//移动音效播放器
	private MediaPlayer[] remove_sound_effect_player = new MediaPlayer[6];	//消球音效播放器
	private boolean need_sound_effect = true;						//是否需要音效
	private boolean need_bg_music = true;							//是否需要背景音乐
	private IGameService gameService;
	private GameView gameView;
	private int count = 0;
	private List<Point> points;
	private List<Bead> beads;
	private Timer timer;
	/**
	 * Set true when a move starts and cleared after a clear, after a placement that clears
	 * nothing, on game over or on restart; while true, taps can neither select nor move.
	 */
	private boolean lock = false;
	private Vibrator vibrator;
	/**
	 * Built in a field initializer on the main thread, so messages sent from the timer thread run
	 * their view updates there. Codes: 110 makes the selected bead jump, 111 steps along the path,
	 * 112 flashes and then clears, 113 places a new bead.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what){
			case 110:
				gameView.setBeadJump();
				break;
			case 111:
				// A null point means startAnim found the path list empty and has already cancelled
				// its timer.
				Point point = (Point) msg.obj;
				if(point != null){
					gameView.moveBead(point);
				}else{
					//如果某个方向没有了行走的路径，就开始进行扫描
					autoScan(1);
				}
				
				break;
			case 112:
				// startAnim sends true while count is 0, 1 and 2 and null when it reaches 3, so
				// beads flash three times before being cleared.
				if(msg.obj != null){
					gameView.setBeadJump();
				}else{
					// Removes the beads the scan marked, then shows the points that clear earned.
					gameService.clearBead();
					int score = gameService.getPerScore();
					if (score > 0 ) {
						Toast.makeText(main.this, "+"+ score,
								1000).show();
					}
					gameView.postInvalidate();
					/**
					 * 消球之后依然允许移动
					 */
					lock = false;
				}
				break;
			case 113:				
				// A null bead means every queued bead is placed; scan type 2 then checks for lines
				// the new beads formed.
				Bead bead = (Bead) msg.obj;
				if(bead != null){
					gameView.displayBead(bead);
				}else{
					autoScan(2);
				}
				break;
			
			}
		}
		
	};
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		gameView = findViewById(R.id.gameView);
		// The service and the view share the board object held by gameView.
		gameService = new GameServiceImpl(this, gameView.getBeadBoard());
		gameView.setGameService(gameService);
		
		//声音
		need_bg_music= FileUtil.readMusic(this);
		// Created even when music is off, so the menu can start it later without creating it.
		bg_music_player=MediaPlayer.create(this, R.raw.game); 
		bg_music_player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		bg_music_player.setLooping(true);
		if (need_bg_music)
			bg_music_player.start();
		
		vibrator=(Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
		
		//音效
		need_sound_effect = FileUtil.readMusicEffect(this);
		int i;
		
		// Each loop needs the Constant array to have at least as many entries as the player array
		// it fills.
		for (i = 0; i < sound_effect_player.length; i++) {
			sound_effect_player[i] = MediaPlayer.create(this, Constant.MEDIA_SOUNDS[i]);
			sound_effect_player[i].setAudioStreamType(AudioManager.STREAM_MUSIC);			
		}
		
		for (i = 0; i < sel_sound_effect_player.length; i++) {
			sel_sound_effect_player[i] = MediaPlayer.create(this, Constant.SEL_SOUND_EFFECT[i]);
			sel_sound_effect_player[i].setAudioStreamType(AudioManager.STREAM_MUSIC);			
		}
		
		for (i = 0; i < move_sound_effect_player.length; i++) {
			move_sound_effect_player[i] = MediaPlayer.create(this, Constant.MOVE_SOUND_EFFECT[i]);
			move_sound_effect_player[i].setAudioStreamType(AudioManager.STREAM_MUSIC);			
		}
		
		for (i = 0; i < remove_sound_effect_player.length; i++) {
			remove_sound_effect_player[i] = MediaPlayer.create(this, Constant.REMOVE_SOUND_EFFECT[i]);
			remove_sound_effect_player[i].setAudioStreamType(AudioManager.STREAM_MUSIC);			
		}
		
		/**
		 * 加入事件控制
		 */
		gameView.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN is acted on, but returning true consumes every touch event.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					Bead bead = gameService.getABead(event.getX(), event.getY());
					// A tap on a bead with a bitmap selects it; otherwise, if a bead is already
					// selected, the tapped cell becomes the target and needs a path.
					if(bead != null && bead.getBitmap() != null && !lock){
						gameView.setSelectedBead(bead);
						// Repeats every 300 ms until another startAnim call or onDestroy stops this timer.
						startAnim(110, 300);
						
						//音效设置
						if(need_sound_effect) {	
							Random rdm = new Random();
							// nextInt() % 6 lies in -5..5, and negating the negative values gives
							// 0..5; for example, -14 % 6 = -2 becomes 2.
							int sel_sound_effect_idx = rdm.nextInt() % 6;
							
							if (sel_sound_effect_idx < 0) sel_sound_effect_idx = -sel_sound_effect_idx;
							if (sel_sound_effect_idx >= 0 && sel_sound_effect_idx < 6)
								sel_sound_effect_player[sel_sound_effect_idx].start();
						}
					}else if(bead != null && gameView.getSelectedBead() != null && !lock){
						// The move timer consumes this list by removing its first point on each
						// tick.
						points = gameService.getPath(gameView.getSelectedBead(), bead);
						if(points != null && (points.size() > 0)){
							gameView.setTargetBead(bead);
							// Blocks picking a new bead or target until the move and any clearing finish;
							// released in the 112 handler, autoScan(2) or gameOver.
							lock = true;
							
							startAnim(111, 30);
							if(need_sound_effect) {	
								Random rdm = new Random();
								int move_sound_effect_idx = rdm.nextInt() % 6;
								
								if (move_sound_effect_idx < 0) move_sound_effect_idx = -move_sound_effect_idx;
								if (move_sound_effect_idx >= 0 && move_sound_effect_idx < 6)
									move_sound_effect_player[move_sound_effect_idx].start();
							}
						}else if(need_sound_effect){
							// When no path exists, the second general sound effect plays instead.
							sound_effect_player[1].start();
						}
					}
				}
				
				return true;
			}
			
		});
		
		//广告条
		AppConnect.getInstance(this).showPopAd(this);		
		LinearLayout container = findViewById(R.id.AdLinearLayout);
		new AdView(this, container).DisplayAd();
	}

	//按固定间隔定时发送动画消息
	private void startAnim(final int flag, long delay){
		// Cancelling first keeps a single timer alive; for example, starting the move (111) stops
		// the selected bead's jump (110).
		if(timer != null){
			timer.cancel();
		}
		
		timer = new Timer();
		// Runs immediately and then every delay milliseconds. Code 110 never cancels itself, so
		// the jump runs until the next startAnim call or onDestroy.
		timer.schedule(new TimerTask(){
			@Override
			public void run() {
				Message msg = new Message();
				switch(flag){
				case 110:
					msg.what = flag;
					handler.sendMessage(msg);
					break;
				case 111:
					msg.what = flag;
					// An empty list sends null once and cancels the timer, which hands control to
					// autoScan through the handler.
					if(points.isEmpty()){
						msg.obj = null;
						timer.cancel();
					}else{
						msg.obj = points.remove(0);
					}
					handler.sendMessage(msg);
					break;
				case 112:
					msg.what = flag;
					// count is a shared field, reset to 0 on the fourth tick so the next clear
					// starts from zero again.
					if(count++ == 3){
						msg.obj = null;
						count = 0;
						timer.cancel();
					}else{
						msg.obj = true;
					}
					handler.sendMessage(msg);
					break;
				case 113:
					msg.what = flag;
					if(beads.isEmpty()){
						msg.obj = null;
						timer.cancel();
					}else{
						msg.obj = beads.remove(0);
					}
					handler.sendMessage(msg);
					break;
				}
				
			}
			
		}, 0, delay);
	}

	/**
	 * 自动扫描
	 */
	private void autoScan(int type){
		
		// A true result means the scan found beads to clear; the 112 animation then clears them
		// and unlocks input.
		if(gameService.scan(type)){
			startAnim(112, 100);
			if(need_sound_effect) {	
				Random rdm = new Random();
				int remove_sound_effect_idx = rdm.nextInt() % 6;
				
				if (remove_sound_effect_idx < 0) remove_sound_effect_idx = -remove_sound_effect_idx;
				if (remove_sound_effect_idx >= 0 && remove_sound_effect_idx < 6)
					remove_sound_effect_player[remove_sound_effect_idx].start();
			}
		}else{
			if(type == 1){
				// A null list means no new beads could be placed, which ends the game.
				beads = gameService.getDisplayBeads();
				if(beads != null){
					startAnim(113, 60);
				}else{
					gameOver();
				}
			}else{
				// After a placement that clears nothing, a board with no empty cells ends the
				// game; in every case input is unlocked.
				if(gameService.getEmptyBeads().isEmpty()){
					gameOver();
				}
				lock = false;
			}
		}
	}
	
	/**
	 * 游戏结束
	 */
	private void gameOver(){
		vibrator.vibrate(500);
		int totalScore = gameView.getBeadBoard().getTotalScore();
		int histScore = gameView.getBeadBoard().getHistScore();
		// A new record is saved to file, reported and ranked. Otherwise the rank for this score is
		// only looked up and shown.
		if(totalScore > histScore){
			gameView.getBeadBoard().setHistScore(totalScore);
			FileUtil.writeScore(this, totalScore);
			NaughtyBallService.reportScore(totalScore);
			int order = NaughtyBallService.getOrder(totalScore);
			gameView.getBeadBoard().setHistoryOrder(order);
			Toast.makeText(this, "本次得分："+totalScore+", 排名： 第 "+order+"名。", 1000).show();
		}else{
			Toast.makeText(this, "本次得分："+totalScore+", 排名： 第 "+NaughtyBallService.getOrder(totalScore)+"名。", 1000).show();
		}
		
		// Clears the board for a new game, redraws it and unlocks input.
		gameService.reset();
		gameView.postInvalidate();
		lock = false;
	}
	
	/**
	 * onPause
	 */
	@Override
	protected void onPause() {
		if (bg_music_player.isPlaying())
			bg_music_player.pause();
		super.onPause();
	}

	/**
	 * onResume
	 */
	protected void onResume() {
		// Restarts music only if it is enabled, because onPause paused it unconditionally.
		if (need_bg_music)
			bg_music_player.start();
		super.onResume();
	}
	
	/**
	 * onDestroy
	 */
	@Override
	protected void onDestroy() {
		// Stops the animation ticks before the players are released.
		if (timer != null) timer.cancel();
		for (MediaPlayer[] players: new MediaPlayer[][]{sound_effect_player, sel_sound_effect_player, move_sound_effect_player, remove_sound_effect_player})
			for (MediaPlayer p: players) {
				if (p.isPlaying()) p.stop();
				p.release();
			}
		bg_music_player.stop();
		bg_music_player.release();
		//若有最高成績，則記錄
		int totalSco = gameView.getBeadBoard().getTotalScore();
		int histSco = gameView.getBeadBoard().getHistScore();
		if(totalSco > histSco){
			gameView.getBeadBoard().setHistScore(totalSco);
			FileUtil.writeScore(this, totalSco);			
			NaughtyBallService.reportScore(gameView.getBeadBoard().getHistScore());
		}
		super.onDestroy();
	}
	
	/**
	 * Menu Options 
	 */
	public boolean onCreateOptionsMenu(Menu menu) {

		//音樂設置
		SubMenu music= menu.addSubMenu("音乐设置").setIcon(R.drawable.silent_mode_off);
		// Item ids 1–7 match the cases in onOptionsItemSelected; groups 1 and 2 are single-choice,
		// so one item of each pair shows as checked.
		music.add(1, 1, 1, "开启音乐").setChecked(need_bg_music);
		music.add(1, 2, 2, "关闭音乐").setChecked(!need_bg_music);
		music.setGroupCheckable(1, true, true);
		
		//音效設置
		SubMenu sound= menu.addSubMenu("音效设置").setIcon(R.drawable.silent_mode_off);
		sound.add(2, 3, 1, "开启音效").setChecked(need_sound_effect);
		sound.add(2, 4, 2, "关闭音效").setChecked(!need_sound_effect);
		sound.setGroupCheckable(2, true, true);
				
		//重新開始
		menu.add(3, 5, 1, "重新开始").setIcon(R.drawable.menu_refresh);

		//反馈
		menu.add(4, 6, 1, "反馈").setIcon(R.drawable.menu_feedback);
		
		//退出
		menu.add(5, 7, 1, "退出游戏").setIcon(R.drawable.menu_close);

		return super.onCreateOptionsMenu(menu);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		// Toggles the checked state of whichever item was chosen, including the items that are not
		// checkable.
		item.setChecked( !item.isChecked() );
		switch (item.getItemId()) {
		case 1:
			if(!bg_music_player.isPlaying())
				bg_music_player.start();
			need_bg_music = true;
			FileUtil.writeMusic(this, true);
			break;
		case 2:
			if(bg_music_player.isPlaying())
				bg_music_player.pause();
			need_bg_music = false;
			FileUtil.writeMusic(this, false);
			break;
		case 3:
			need_sound_effect = true;
			FileUtil.writeMusicEffect(this, true);
			break;
		case 4:
			need_sound_effect = false;
			FileUtil.writeMusicEffect(this, false);
			break;
		case 5:
			// Restarts only after confirmation and clears lock in case a move chain left it set.
			new AlertDialog.Builder(this).setTitle("确认").setMessage("确定要重新开始吗？").setPositiveButton("是", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					gameService.reset();
					gameView.postInvalidate();
					lock = false;
				}
			}).setNegativeButton("否", null).show();
			break;
		case 6:
			AppConnect.getInstance(this).showFeedback();
			break;
		case 7:
			DiaLogUtil.showDialog(this, "退出", "您确定要退出吗？");
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 响应用户的返回按键事件，提供退出时的提示功能
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		switch ( keyCode ) {
		// Back shows the exit confirmation instead of finishing; every other key takes the default
		// handling.
		case KeyEvent.KEYCODE_BACK:	
			DiaLogUtil.showDialog(this, "退出", "您确定要退出吗？");
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;		
	}
}

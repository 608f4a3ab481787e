/*
 * A RelativeLayout that wraps a VideoView with a thumbnail overlay, a play/pause button, a seek
 * bar and a fullscreen button, all inflated from one layout. setIx must be called before any
 * click, init(), showHideControls() or isPageCover(), because they all read ix_video; setVideoFile
 * loads the clip and its thumbnail. Playback starts from a thumbnail tap, init() or playpause().
 * Each start launches a polling thread that pushes the position to the SeekBar on the UI thread
 * and, when the interactivity shows controls, a timer thread that hides them. The two thread
 * fields are shared state: starting a new thread of either kind interrupts the one before it.
 */
package com.velverel.VTRENDSVicunha2.Telas.Visualizador;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.velverel.VTRENDSVicunha2.Constants;
import com.velverel.VTRENDSVicunha2.Dados.InteratividadeVideo;
import com.velverel.VTRENDSVicunha2.Dados.Pagina;
import com.velverel.VTRENDSVicunha2.R;
import com.velverel.VTRENDSVicunha2.Utils.LogTab;

import java.io.File;

public class VideoPlayer extends RelativeLayout
{
    VideoView videoview;
    ImageView thumbvideo;
    SeekBar progresso;
    ImageButton playpause;
    ImageButton fullscreen;
    RelativeLayout controles;
    Pagina pag;
    InteratividadeVideo ix_video;

    /**
     * The pending hide timer, if any. It is replaced by waitAndHideControls and interrupted and
     * cleared when playpause() pauses.
     */
    private Thread hideThread;
    /**
     * The latest progress poller. It is interrupted by the next progressThread() call, by a pause
     * in playpause() and by stop().
     */
    private Thread pollingThread;

    public VideoPlayer(Context context)
    {
        super(context);

        // attachToRoot is true, so the inflated views become children of this layout and the
        // findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.video_player, this, true);

        videoview = (VideoView) findViewById(R.id.video);
        thumbvideo = (ImageView) findViewById(R.id.videothumb);
        progresso = (SeekBar) findViewById(R.id.progresso);
        playpause = (ImageButton) findViewById(R.id.playpause);
        fullscreen = (ImageButton) findViewById(R.id.fullscreen);
        controles = (RelativeLayout) findViewById(R.id.controles);
    
    
        // The icon starts as play because nothing plays until a tap or init().
        playpause.setImageResource(R.drawable.play_button);
        thumbvideo.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The thumbnail click starts playback itself; the progress bar and the hide timer
                // start from here, from init() and from playpause().
                videoview.start();
                // Starts from the beginning of the clip.
                videoview.seekTo(0);
                thumbvideo.setVisibility(GONE);
                // Each call starts a new polling thread and interrupts the earlier one.
                progressThread().start();
                playpause.setImageResource(R.drawable.pause_button);
                // ix_video comes from setIx; if it was never set, this throws a
                // NullPointerException.
                if (ix_video.isMostrarControlesVideo())
                {
                    controles.setVisibility(VISIBLE);
                    waitAndHideControls();
                }
            }
        });
    
        fullscreen.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(ix_video.file_video(getContext())), "video/*");
                getContext().startActivity(intent);
                ViewerActivity.setInterclick(true);
            }
        });
    
        videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
            
            }
        });
    
        progresso.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // fromUser is true only for a user drag, so the updates posted by progressThread
                // do not seek the video back.
                if (fromUser)
                    if (videoview !=null)
                    {
                        // The SeekBar max is the duration in milliseconds, so progress is already a
                        // position in milliseconds.
                        videoview.seekTo(progress);
                        if (ix_video.isMostrarControlesVideo())
                        {
                            waitAndHideControls();
                        }
                    }
            }
        
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            
            }
        
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            
            }
        });
        playpause.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                playpause();
            }
        });
    }
    
    /**
     * The thread polls the position once a second and ends when the position reaches the duration
     * or the thread is interrupted: by the next call, by a pause or by stop().
     */
    private Thread progressThread()
    {
        // Interrupting the earlier poller keeps a single thread writing to the bar.
        if (pollingThread!=null)
            pollingThread.interrupt();
        return pollingThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                int pos = 0;
                // The duration is read once, when the thread starts. If the player is not
                // prepared, VideoView returns -1, pos<total is false at once and the thread ends.
                // For a 90000 ms clip the bar max becomes 90000 and pos is sampled about every
                // 1000 ms until it reaches 90000.
                int total = videoview.getDuration();
            
                progresso.setMax(total);
                while ((videoview !=null) && (pos<total))
                {
                    try
                    {
                        Thread.sleep(1000);
                        pos = videoview.getCurrentPosition();
                    }
                    catch (InterruptedException e)
                    {
                        LogTab.e(Constants.getLoggerName(), "InterruptedException progressThread",e );
                        return;
                    }
                    catch (Exception e)
                    {
                        LogTab.e(Constants.getLoggerName(), "Exception progressThread",e );
                        return;
                    }
                    // The Runnable can only capture a final copy of the changing loop variable.
                    final int posFinal = pos;
                    // post queues the update on the UI thread; the button only serves as a handle
                    // to that queue.
                    playpause.post(new Runnable() {
                        @Override
                        public void run()
                        {
                            progresso.setProgress(posFinal);
                        }
                    });
                }
            }
            
        });
    }
    
    /**
     * Restarting the timer on each call means the controls hide six seconds after the latest
     * interaction, not the first.
     */
    private void waitAndHideControls()
    {
        if (hideThread!=null)
        {
            hideThread.interrupt();
            hideThread=null;
        }
        hideThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Thread.sleep(6000);
                } catch (InterruptedException e) {
                    // hiding was cancelled or rescheduled
                    return;
                } catch (Exception e) {
                    return;
                }
                playpause.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        controles.setVisibility(GONE);
                    }
                });
            }
        });
        hideThread.start();
    }
    
    public void setIx(InteratividadeVideo ix)
    {
        this.ix_video = ix;
    }
    
    /**
     * createVideoThumbnail decodes a frame from the file path on the calling thread; if no frame
     * can be read it returns null and the image is cleared.
     */
    public void setVideoFile(File file) {
        videoview.setVideoURI(Uri.fromFile(file));
        Bitmap bMap = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
        thumbvideo.setImageBitmap(bMap);
    }
    
    /**
     * Chooses the action from isPlaying(). A pause stops both threads, so the bar freezes and
     * visible controls stay up. A resume leaves the thumbnail as it is and does not show the
     * controls; it only re-arms the hide timer.
     */
    public void playpause()
    {
        if (videoview.isPlaying()) {
            videoview.pause();
            playpause.setImageResource(R.drawable.play_button);
            if (hideThread!=null)
            {
                hideThread.interrupt();
                hideThread=null;
            }
            if (pollingThread!=null)
                pollingThread.interrupt();
        }
        else{
            videoview.start();
            progressThread().start();
            playpause.setImageResource(R.drawable.pause_button);
            if (ix_video.isMostrarControlesVideo())
            {
                waitAndHideControls();
            }
        
        }
    }
    
    /**
     * Pauses and stops the poller but leaves the button icon, the controls and any hide timer as
     * they are.
     */
    public void stop() {
        videoview.pause();
        if (pollingThread!=null)
            pollingThread.interrupt();
    }
    
    /**
     * Works like the thumbnail tap but without seekTo(0), so playback resumes from the current
     * position.
     */
    public void init() {
        videoview.start();
        thumbvideo.setVisibility(GONE);
        progressThread().start();
        playpause.setImageResource(R.drawable.pause_button);
        if (ix_video.isMostrarControlesVideo())
        {
            controles.setVisibility(VISIBLE);
            waitAndHideControls();
        }
    }
    
    /**
     * Does nothing when the interactivity hides controls. Only the show branch arms the hide
     * timer; hiding by hand leaves an earlier timer running.
     */
    public void showHideControls() {
        if (ix_video.isMostrarControlesVideo())
        {
            if (controles.getVisibility()==VISIBLE)
                controles.setVisibility(GONE);
            else
            {
                controles.setVisibility(VISIBLE);
                waitAndHideControls();
            }
        }
    }
    
    /**
     * True only for an autoplay, non-fullscreen video whose box matches the page size exactly, on
     * the page remembered in pag. Example: a 768x1024 box on a 768x1024 page gives true when that
     * page has the remembered page's id, and false on any other page.
     */
    public boolean isPageCover(Pagina page)
    {
        // The first page passed in is kept for the life of the view, and later calls compare their
        // page against it.
        if (pag==null)
            pag = page;
        /**
         * se este video tem autoplay marcado, nao esta em tela cheia, ocupa a pagina inteira e for a primeira pagina,
         * e um video de capa
         */
        if (ix_video.isAutoPlayVideo()  && !ix_video.isFullScreenVideo())
        {
            Rect rect = ix_video.getBox();
            if ((rect.width()==page.getLargura()) && (rect.height()==page.getAltura()))
                if ( pag.getId()==page.getId())
                {
                    return true;
                }
        }
        return false;
    }
}
